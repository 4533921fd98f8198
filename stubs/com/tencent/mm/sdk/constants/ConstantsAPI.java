// Stand-in for the WeChat open SDK's ConstantsAPI: the type of a WeChat pay answer (BaseResp.getType()).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
