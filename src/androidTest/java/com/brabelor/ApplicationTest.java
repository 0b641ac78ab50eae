/*
 * Empty instrumentation test case that starts the platform Application class.
 */
package com.brabelor;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {

	public ApplicationTest() {
		super(Application.class);
	}

}
