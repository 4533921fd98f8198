/*
 * Third-party binding response. Its inner Info setters write back into the outer flags and names.
 * Platform "1" drives the QQ fields and "2" the WeiXin fields, and the result is the same
 * whichever setter runs first.
 */
package cn.com.evrevia.model.http;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class GetThirdBindingModel extends BaseModel implements Serializable {

	public List<Info> info;
	
	/**
	 * Set to true only through Info.setPlatform; never reset here.
	 */
	public boolean bindingQq; // 绑定QQ
	public boolean bindingWeiXin; // 绑定微信
	
	public String bindingQqName; // QQ绑定名称
	public String bindingWeiXinName; // 绑定微信名称
	
	public class Info implements Serializable{
		public String platform;
		public String nickname;
		public String getPlatform() {
			return platform;
		}
		public void setPlatform(String platform) {
			this.platform = platform;
			  // Example: setPlatform("1") then setNickname("Tom") first sets bindingQq to true
			  // with no name, because nickname is still null, then sets bindingQqName to "Tom".
			  if("1".equals(platform)){    
                  bindingQq = true; 
                  // Covers the opposite order, where the nickname arrived before the platform.
                  if (nickname!=null) {
					  bindingQqName = nickname;
				}
			  }else if("2".equals(platform)){    
                  bindingWeiXin = true;  
                  if(nickname!=null){
                	  bindingWeiXinName = nickname;
                  }
			  }  
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
			// 把昵称同步到外部类的绑定名称
			if (platform!=null) {
				if("1".equals(platform)){    
	                  bindingQqName = nickname;   
				  }else if("2".equals(platform)){    
	                  bindingWeiXinName = nickname;  
				  }  
			}
		}
		
	}
}
