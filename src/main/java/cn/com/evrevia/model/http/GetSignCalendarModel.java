/*
 * Response whose info is a plain list of strings for the sign-in calendar.
 */
package cn.com.evrevia.model.http;

import java.util.List;

public class GetSignCalendarModel extends BaseModel {

	public List<String> info;

}
