/*
 * Checks that SystemUtils.isRealFunctionEnabled looks for this app's CleanAccessbilityService in
 * the secure setting of enabled accessibility services: false with nothing set or only another
 * app's reader, true once a colon-separated entry in package/class form names this service.
 */
package com.file.explorer.manager.space.clean.realfunction.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.file.explorer.manager.space.clean.realfunction.CleanAccessbilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void realFunctionIsOnOnlyWhileItsServiceIsEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        String key = Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
        // With the setting unset, the feature reads as off.
        assertFalse(SystemUtils.isRealFunctionEnabled(app));
        Settings.Secure.putString(app.getContentResolver(), key, "other.app/.Reader");
        assertFalse(SystemUtils.isRealFunctionEnabled(app));
        // The list holds two colon-separated entries, the second in package/class form for this
        // app's service.
        Settings.Secure.putString(app.getContentResolver(), key,
                "other.app/.Reader:" + app.getPackageName() + "/" + CleanAccessbilityService.class.getName());
        assertTrue(SystemUtils.isRealFunctionEnabled(app));
    }
}
