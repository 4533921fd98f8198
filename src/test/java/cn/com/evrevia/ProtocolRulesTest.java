/*
 * Checks three protocol helpers against values the test computes itself: the request check code,
 * DES encoding of a parameter map with its decoder, and the VIP date range.
 */
package cn.com.evrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import cn.com.evrevia.httpitf.ItfUtils;
import cn.com.evrevia.util.DateUtil;

/** The wire rules every request rests on (signing, DES both ways) and the VIP date range. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
	@Test
	public void checkCodeSignsSortedPairsWithTheKey() throws Exception {
		// The pairs go in with phone before cmd, and the expected digest input starts with cmd, so
		// the test proves that the keys are sorted before signing.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("phone", "13800138000");
		params.put("cmd", "userLogin");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				"cmd=userLogin&phone=13800138000talker".getBytes(StandardCharsets.UTF_8));
		// %032x pads the unsigned BigInteger to 32 lowercase hex digits, so a digest that starts
		// with zero bytes still compares as a zero-padded check code.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), ItfUtils.createCheckCode(params));
	}

	@Test
	public void desMapRoundTripsAndPlainJsonPassesThrough() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("cmd", "getUserInfo");
		// A null value must survive encoding: the decoded JSON still holds the callId key.
		params.put("callId", null);
		Map<String, String> sent = ItfUtils.encodeDesMap(params);
		// All pairs travel as a single entry under the key d.
		assertEquals(1, sent.size());
		JSONObject json = JSON.parseObject(ItfUtils.decodeDesJson(sent.get("d")));
		assertEquals("getUserInfo", json.getString("cmd"));
		assertTrue(json.containsKey("callId"));
		// Input that is already plain JSON comes back unchanged.
		assertEquals("{\"retCode\":1}", ItfUtils.decodeDesJson("{\"retCode\":1}"));
	}

	@Test
	public void vipRangeExtendsFromExpiryOrFromToday() {
		// An expiry in the future extends from itself: one month on from 2099-01-31 ends on
		// 2099-02-28.
		assertEquals("2099-02-28", DateUtil.getDateRange("2099-01-31", 1)[1]);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// A past expiry, or an empty one, starts the range today.
		assertEquals(today, DateUtil.getDateRange("2001-01-01", 12)[0]);
		assertEquals(today, DateUtil.getDateRange("", 1)[0]);
	}
}
