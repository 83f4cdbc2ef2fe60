package com.solteria.play;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class DebugTest {
  @Test public void t() throws Exception {
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    System.out.println("PROVIDER " + app.getPackageManager().resolveContentProvider("com.solteria.com.squareup.picasso", 0));
    System.out.println("CTX " + org.robolectric.util.ReflectionHelpers.getStaticField(com.squareup.picasso.PicassoProvider.class, "context"));
    System.out.println("PROVIDERS " + java.util.Arrays.toString(app.getPackageManager().getPackageInfo("com.solteria", android.content.pm.PackageManager.GET_PROVIDERS).providers));
  }
}
