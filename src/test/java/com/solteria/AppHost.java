package com.solteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import androidx.test.platform.app.InstrumentationRegistry;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solteria.extra.LyricsService;
import com.solteria.services.MediaPlayerService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import unnamed.RadioService;

/**
 * The test-side host: does for the app what Android does and Robolectric does not by itself.
 * Robolectric loads it as a plugin (src/test/resources/META-INF/services), so before each test's
 * application starts it
 * - turns on Robolectric's own binding of real services (robolectric.bindRealServices), so
 *   App -> MediaPlayerService -> AudioPlayerService join as on a device;
 * - starts each test as a fresh process: the previous test's player stopped, a new EventBus and
 *   no database helper left open;
 * - gives Picasso the application context, which its manifest content provider would give it
 *   (Robolectric installs no manifest content providers by default);
 * - gives ExoPlayer an audio device. Robolectric has no MP3 decoder, so a plain stand-in decoder
 *   is registered through Robolectric's ShadowMediaCodec/ShadowMediaCodecList: it turns each MP3
 *   frame into 1152 samples of silence and takes them at playing speed, as a sound card would.
 * runStartedServices() runs the services the app started (onStartCommand), and waitFor() lets
 * time pass on the main looper and the clock while the background threads work. installAddOn()
 * installs the companion add-on's stand-in once the app is up.
 */
public class AppHost implements TestEnvironmentLifecyclePlugin {

    private static final String DECODER = "stand-in.mp3.decoder";
    private static final Map<ComponentName, Service> started = new HashMap<>();

    @Override
    public void onSetupApplicationState() {
        App previous = App.getInstance();
        if (previous != null) {
            boolean playing = previous.isPlaying();
            // Every player service of the previous test stops, its timers too: they would post to the next test's EventBus.
            Map<ComponentName, Object> records = ReflectionHelpers.getField(ReflectionHelpers.getField(
                    shadowOf(InstrumentationRegistry.getInstrumentation()), "realBoundServices"), "records");
            for (Object service : records.values().stream().map(r -> ReflectionHelpers.getField(r, "service")).toArray()) {
                if (service instanceof MediaPlayerService) ((MediaPlayerService) service).stopStation(true);
            }
            for (Service service : started.values()) {
                if (service instanceof MediaPlayerService) ((MediaPlayerService) service).stopStation(true);
            }
            if (playing) try {
                Thread.sleep(300);  // lets the stopped player's threads settle, as an ended process's would
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        System.setProperty("robolectric.bindRealServices", "true");
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        OpenHelperManager.setHelper(null);
        started.clear();
        if (Looper.getMainLooper() != null) {
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
        ReflectionHelpers.setStaticField(PicassoProvider.class, "context", new ContextWrapper(null) {
            @Override
            public Context getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }
        });
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setCapabilities(capabilities).build());
        ShadowMediaCodec.addDecoder(DECODER, new ShadowMediaCodec.CodecConfig(4096, 16384, new SoundCard()));
    }

    /**
     * Gives each service the app started since the last call its onStartCommand: the running
     * instance if the service is bound, else a new one (kept for later starts). Robolectric lists
     * binds among the started services too; those (done by the time the main looper idles) are
     * skipped.
     */
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Object realBound = ReflectionHelpers.getField(shadowOf(InstrumentationRegistry.getInstrumentation()), "realBoundServices");
        Map<ComponentName, Object> records = ReflectionHelpers.getField(realBound, "records");
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
            if (!info.packageName.equals(app.getPackageName())) {
                continue;  // another app's service: bound through its stand-in (installAddOn)
            }
            ComponentName component = new ComponentName(info.packageName, info.name);
            Object record = records.get(component);
            if (record != null && ((Map<?, ?>) ReflectionHelpers.getField(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                continue;
            }
            Service service = record != null ? ReflectionHelpers.getField(record, "service") : started.get(component);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
                started.put(component, service);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Installs the companion add-on com.solteria.extra for the app, as a user would from the
     * store: the package, and its RadioService (stubs/addon) answering binds for
     * RadioService.DESCRIPTOR.
     */
    public static void installAddOn() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("com.solteria.extra", LyricsService.class.getName());
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = component.getPackageName();
        addOn.applicationInfo = new ApplicationInfo();
        addOn.applicationInfo.packageName = addOn.packageName;
        shadowOf(app.getPackageManager()).installPackage(addOn);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(RadioService.DESCRIPTOR));
        Intent bind = new Intent(RadioService.DESCRIPTOR).setPackage(component.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, Robolectric.setupService(LyricsService.class).onBind(bind));
    }

    /** Runs the main looper, the clock and the started services until done holds (at most the given seconds). */
    public static boolean waitFor(double seconds, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * The stand-in decoder: silence for every MP3 frame, taken at playing speed. Each player
     * decodes on its own playback thread, so the pace is kept per thread.
     */
    private static final class SoundCard implements ShadowMediaCodec.CodecConfig.Codec {
        /** channels, sample rate, start time, frames taken */
        private final ThreadLocal<long[]> state = ThreadLocal.withInitial(() -> new long[] {2, 44100, System.currentTimeMillis(), 0});

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            state.set(new long[] {format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    System.currentTimeMillis(), 0});
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            long[] card = state.get();
            in.position(in.limit());
            long wait = card[2] + card[3]++ * 1152 * 1000 / card[1] - 500 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            out.put(new byte[1152 * 2 * (int) card[0]]);
        }
    }
}
