/*
 * Starts LoginWebService on port 0, loads it with stubs/company.txt and points QTIMApplication at
 * it. It checks the answers for the right and the wrong password, then checks that login returns
 * "" once the service is closed.
 */
package com.garvazo.qtim;

import static org.junit.Assert.assertEquals;

import com.garvazo.qtim.application.QTIMApplication;
import com.garvazo.qtim.service.QTIMWebservice;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.LoginWebService;

@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

	private static HashMap<String, String> account(String name, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", name);
		params.put("passWord", password);
		return params;
	}

	@Test
	public void loginAnswersWhatTheServiceSaysForAGoodAndAWrongAccount() throws Exception {
		LoginWebService service = new LoginWebService(0, new File("stubs/company.txt"));
		try {
			// The port is read back from the service, since it was created with 0.
			QTIMApplication.setServiceIp("http://127.0.0.1:" + service.getPort() + "/qtim/userService");
			assertEquals("1:101:张三", QTIMWebservice.login(account("test12", "123456")));
			assertEquals("0:密码错误", QTIMWebservice.login(account("test12", "654321")));
		} finally {
			// Closed in finally, so a failed assertion does not leave the service running.
			service.close();
		}
		// The address still points at the closed service, and login then answers with an empty
		// string.
		assertEquals("", QTIMWebservice.login(account("test12", "123456")));
	}
}
