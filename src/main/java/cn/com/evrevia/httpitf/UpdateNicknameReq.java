/*
 * Carries a user key and a new nickname to the UserInfoManage updateUserNickName call. addParams
 * copies both into the parameter map under their own names.
 */
package cn.com.evrevia.httpitf;

import java.util.Map;

public class UpdateNicknameReq extends BaseReq 
{
	public String userKey;
	public String nickName;
	
	public UpdateNicknameReq(String userKey, String nickName)
	{
		super("UserInfoManage","updateUserNickName");
		this.userKey=userKey;
		this.nickName=nickName;
	}

	@Override
	public void addParams(Map<String, String> paramsMap) {
		paramsMap.put("userKey", userKey);
		paramsMap.put("nickName", nickName);
		
	}

	

}
