/*
 * Hosts the Capacitor bridge activity and lays its window out edge to edge, with transparent
 * light-style system bars. onCreate enables edge-to-edge, paints the decor view with the paper
 * color, and installs an insets listener that pads the decor view by the system-bar, cutout and
 * keyboard insets. applyLightBars sets dark bar icons, and onConfigurationChanged repeats that and
 * asks for a new insets pass.
 */
package link.tapwa.app;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent scrims let the decor background show through both bars.
        EdgeToEdge.enable(
            this,
            SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
        );
        final View rootView = getWindow().getDecorView();
        rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.tapwa_paper));
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            final int systemBarsAndCutout =
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
            final Insets systemInsets = windowInsets.getInsets(systemBarsAndCutout);
            // With a 48 px navigation bar and a 300 px keyboard, the bottom padding is 300; with
            // the keyboard closed, the IME inset is 0 and the padding falls back to 48.
            final Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

            // Keep theme backgrounds full-bleed while preventing content from
            // rendering under the transparent system bars or display cutout.
            // The keyboard can only add bottom padding, and only while open.
            view.setPadding(
                systemInsets.left,
                systemInsets.top,
                systemInsets.right,
                Math.max(systemInsets.bottom, imeInsets.bottom)
            );

            // Consume the system-bar and cutout insets already applied as
            // padding so they are not applied again further down.
            return new WindowInsetsCompat.Builder(windowInsets)
                .setInsets(systemBarsAndCutout, Insets.NONE)
                .build();
        });
        // Runs after EdgeToEdge.enable, so these appearance settings are the last ones applied to
        // the controller.
        applyLightBars();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Re-apply the bar icon colors and request a fresh inset pass
        // after a configuration change.
        applyLightBars();
        // Makes the listener above run again, so the padding follows rotation or cutout changes.
        getWindow().getDecorView().requestApplyInsets();
    }

    private void applyLightBars() {
        final WindowInsetsControllerCompat controller =
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Both bars carry dark icons that stay readable on the paper background.
        controller.setAppearanceLightStatusBars(true);
        controller.setAppearanceLightNavigationBars(true);
    }
}
