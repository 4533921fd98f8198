// Stand-in for the GDT ads SDK's ADSize: banner sizes.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
