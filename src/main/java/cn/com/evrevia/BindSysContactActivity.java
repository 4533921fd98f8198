/*
 * Settings screen with three switches: dial sync, contact sync and showing the contact detail page
 * for incoming calls. Each is stored as a boolean preference, and when none has been saved the
 * default comes from the online config flag. Changing either sync switch saves it and broadcasts a
 * restart request to the bind listener, while the detail switch is only saved. Tapping a row
 * toggles its checkbox, so the change runs through the same listener. Other rows open a help
 * screen or a popup that creates desktop shortcuts for the selected items.
 */
package cn.com.evrevia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;

import cn.com.evrevia.adapter.MultiListMenuAdapter;
import cn.com.evrevia.service2.OnlineConfigHelper;
import cn.com.evrevia.popmenu.EGMultiListPopMenu;
import cn.com.evrevia.util.AppInitializer;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BindSysContactActivity extends ChildBaseActivity implements CompoundButton.OnCheckedChangeListener {
    // 拨号同步开关
    private CheckBox dialCheckBox;
    // 通讯录同步开关
    private CheckBox contactCheckBox;

    private CheckBox relevanceContactDetailCheckBox;
    // 拨号同步
    private View dialReletive;
    // 联系人同步
    private View contactReletive;
    // 创建快捷方式
    private View createShortcutLayout;
    // 通讯录全无
    private View bindContactQuestionLayout;
    /*** 来电显示联系人详情页 */
    private View relevanceContactDetailLayout;

    @Override
    protected void setConView() {
        setContentView(R.layout.activity_bindsyscontact);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToolBar(1);
        setHeaderTitle(R.string.reset_bindsys);

        // Views are looked up after super.onCreate, which has already set the layout through
        // setConView.
        createShortcutLayout = findViewById(R.id.mCreateShortcutLayout);
        dialReletive = findViewById(R.id.activity_bindsys_dial_reletive);
        contactReletive = findViewById(R.id.activity_bindsys_contanct_reletive);
        bindContactQuestionLayout = findViewById(R.id.mBindSysContactRequestionLayout);
        /*** 来电显示联系人详情页 */
        relevanceContactDetailLayout = findViewById(R.id.mRelevanceContactDetailLayout);

        dialCheckBox = (CheckBox) findViewById(R.id.activity_bindsys_dial_checkbox);
        contactCheckBox = (CheckBox) findViewById(R.id.activity_bindsys_contact_checkbox);
        relevanceContactDetailCheckBox = (CheckBox) findViewById(R.id.mRelevanceContactDetailCheckBox);

        initCheckStates();
    }


    private void initCheckStates() {
        // On Lollipop and later the whole bind layout is hidden, though the checkboxes below are
        // still filled in and wired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.mbindLayout).setVisibility(View.GONE);
        }
        // Used as the default for all three preferences, so a key never written takes the online
        // config value. For example, with the flag on and nothing saved, all three boxes start
        // checked.
        boolean isSetting = OnlineConfigHelper.isSysSettingEnabled(mInstance);

        boolean isBindDial = PrefsUtil2.getBoolean("bind_sys_dial",
                isSetting);
        boolean isBindContact = PrefsUtil2.getBoolean("bind_sys_contact",
                isSetting);

        boolean isReleContact = PrefsUtil2.getBoolean("RELE_CONTACT_DETAIL",
                isSetting);

        // States are set before the listeners are attached, so filling them in neither saves
        // preferences nor sends restart broadcasts.
        dialCheckBox.setChecked(isBindDial);
        contactCheckBox.setChecked(isBindContact);
        relevanceContactDetailCheckBox.setChecked(isReleContact);

        dialCheckBox.setOnCheckedChangeListener(this);
        contactCheckBox.setOnCheckedChangeListener(this);
        relevanceContactDetailCheckBox.setOnCheckedChangeListener(this);

        //按键
        createShortcutLayout.setOnClickListener(this);
        bindContactQuestionLayout.setOnClickListener(this);
        relevanceContactDetailLayout.setOnClickListener(this);
        dialReletive.setOnClickListener(this);
        contactReletive.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons are told apart by identity; the detail switch sends no broadcast and is only
        // persisted.
        if (buttonView == dialCheckBox) {
            PrefsUtil2.putBoolean("bind_sys_dial",
                    isChecked);
            //拨号开关设置完成之后,发送重启绑定代理service的广播
            Intent mIntent = new Intent("cn.com.evrevia_bind_listener");
            mIntent.putExtra("flag", "restart");
            sendBroadcast(mIntent);
        } else if (buttonView == contactCheckBox) {
            PrefsUtil2.putBoolean("bind_sys_contact",
                    isChecked);
            //通讯录开关设置完成之后,发送重启绑定代理service的广播
            Intent mIntent = new Intent("cn.com.evrevia_bind_listener");
            mIntent.putExtra("flag", "restart");
            sendBroadcast(mIntent);
        } else if (buttonView == relevanceContactDetailCheckBox) {
            PrefsUtil2.putBoolean("RELE_CONTACT_DETAIL", isChecked);
        }
    }


    @Override
    public void onClick(View v) {
        // The parent's click handling runs first, then rows are matched by identity.
        super.onClick(v);
        // Toggling a row's checkbox fires onCheckedChanged, so a row tap saves and broadcasts
        // exactly as tapping the box does.
        if (v == dialReletive) {
            // 拨号同步
            dialCheckBox.setChecked(!dialCheckBox.isChecked());
        } else if (v == contactReletive) {
            // 联系人同步
            contactCheckBox.setChecked(!contactCheckBox.isChecked());
        } else if (v == createShortcutLayout) {
            showShortcutMenu();
        } else if (v == bindContactQuestionLayout) {
            AppUtils.startActivityWithData(mInstance, BindContactQuestionActivity.class);
        } else if (v == relevanceContactDetailLayout) {
            relevanceContactDetailCheckBox.setChecked(!relevanceContactDetailCheckBox.isChecked());
        }
    }


    /**
     * Builds a two-item multi-select popup titled for shortcut creation; its right button creates
     * shortcuts for the chosen items.
     */
    private void showShortcutMenu() {
        // createShortcuts matches items by their large text, so these labels must stay equal to
        // the strings it compares against.
        List<EGMultiListPopMenu.SimpleMultiItem> itemList = new ArrayList<>();
        itemList.add(new EGMultiListPopMenu.SimpleMultiItem(R.drawable.shortcut_call_item, R.drawable.btn_checkbox_off_normal_light,
                R.drawable.btn_checkbox_on_normal_light, "拨号", null, true));
        itemList.add(new EGMultiListPopMenu.SimpleMultiItem(R.drawable.shortcut_contact_item, R.drawable.btn_checkbox_off_normal_light,
                R.drawable.btn_checkbox_on_normal_light, "联系人", null, true));

        ListAdapter adapter = new MultiListMenuAdapter(mInstance, R.layout.adapter_shortcut_create,
                itemList);
        new EGMultiListPopMenu(mInstance).setTitle("创建快捷图标").setAdapterAndItems(adapter, itemList)
                .setRightText("创建").setRightListener(new EGMultiListPopMenu.ButtonClickListener() {
            @Override
            public void onButtonClick(int index, View v, List<EGMultiListPopMenu.SimpleMultiItem> list) {
                // The create button passes the popup's item list on to createShortcuts.
                createShortcuts(list);
            }
        }).show();
    }


    protected void createShortcuts(List<EGMultiListPopMenu.SimpleMultiItem> list) {
        Logger2.getInstance().debug("list:" + list);
        // An empty list skips both creation and the toast.
        if (!EmptyUtils.isEmpty(list)) {
            for (EGMultiListPopMenu.SimpleMultiItem item : list) {
                // Only selected items matching one of the two labels get a shortcut. Both
                // shortcuts open HomeTabActivity and differ only by icon and by the action string
                // passed as the last argument.
                if (item.largeText.equals("拨号") && item.selected) {
                    AppInitializer.createShortcut(mInstance,
                            item.largeText,
                            R.drawable.shortcut_call_item_desktop,
                            HomeTabActivity.class, "cn.com.evrevia.shortcut.call");
                } else if (item.largeText.equals("联系人") && item.selected) {
                    AppInitializer.createShortcut(mInstance,
                            item.largeText,
                            R.drawable.shortcut_contact_item_desktop,
                            HomeTabActivity.class, "cn.com.evrevia.shortcut.contact");
                }
            }
            ToastUtil.show(mInstance, "快捷方式创建成功");
        }
    }

}
