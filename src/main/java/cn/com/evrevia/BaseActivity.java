/*
 * Runs the shared setup, then the subclass's setConView, before the subclass's onCreate continues.
 */
package cn.com.evrevia;

import android.os.Bundle;

public abstract class BaseActivity extends Base1Activity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setConView();
    }

    protected abstract void setConView();
}
