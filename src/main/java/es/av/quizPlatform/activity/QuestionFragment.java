/*
 * Abstract base for question screens, supplying shared helpers on top of a support Fragment:
 * setting the game background, showing a centered toast with a custom text and icon, copying a
 * bitmap into an editable one, and searching for a font size by measured text height. Subclasses
 * must implement paintAdditionalInfo; the lifecycle overrides only log.
 */
package es.av.quizPlatform.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.av.quizPlatform.util.Configuration;

public abstract class QuestionFragment extends Fragment {

    public abstract void paintAdditionalInfo();

    /**
     * Grows the size from 1 by one step, measuring the text each time, and returns the first size
     * whose height exceeds maxHeight. Heights are compared after dividing by scaledDensity. If no
     * size up to 61 exceeds it, the fallback is 15.
     */
    private int determineMaxTextSize(String text, float maxHeight) {
        Paint paintForMeasureText = new Paint();
        paintForMeasureText.setColor(Color.RED); // to recognice on debugging
        paintForMeasureText.setStyle(Paint.Style.STROKE);

        Rect r = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        Configuration.getInstance().getActivityReference().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int size = 0;
        // Altura maxima escalada segun la densidad
        float maxHeightScaled = maxHeight / metrics.scaledDensity;
        // Example: with scaledDensity 2 and maxHeight 40, the limit is 20, so the loop stops at
        // the first size where -r.top is over 40.
        do {
            Log.i(Configuration.TAG, "Compruebo fuente " + size);
            size++;
            paintForMeasureText.setTextSize(size);
            paintForMeasureText.getTextBounds(text, 0, text.length(), r);
            Log.i(Configuration.TAG, "Altura " + r.top);
            // r.top es un numero negativo dentro de bounds (la altura del texto)
            if (-1 * (r.top / metrics.scaledDensity) > maxHeightScaled) {
                return size;
            }
        } while (size <= 60);
        return 15;
    }

    /**
     * Para obtener versiones copiadas de la imagen for editing
     * 
     * @param immutable
     * @return
     */
    public Bitmap getMutable(Bitmap immutable) {

        // The copy is ARGB_8888 and mutable, so callers can edit it while the source bitmap stays
        // untouched.
        Bitmap mutableBitmap = immutable.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Pone la imagen de fondo del juego en el layout
     * 
     * @param idLayout
     */
    protected void setBackground(int idLayout) {
        // getView() must already return the inflated view, so this can only run once the view
        // exists, as in onViewCreated.
        View layout = getView().findViewById(idLayout);
        // The drawable is looked up by the name img_background in the game activity's resources
        // and package, not this fragment's.
        int idImg = Configuration.getInstance().getActivityReferenceGame().getResources()
                .getIdentifier("img_background", "drawable", Configuration.getInstance().getActivityReferenceGame().getPackageName());
        Drawable myBackground = Configuration.getInstance().getActivityReferenceGame().getResources().getDrawable(idImg);
        layout.setBackgroundDrawable(myBackground);
        layout.invalidate();

    }

    public void onResume() {
        super.onResume();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON RESUME");
    }

    public void onPause() {
        super.onPause();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON PAUSE");
    }

    public void onStart() {
        super.onStart();
        Log.i(Configuration.TAG, "QUESTIONFRAGMENT VIEW ON START");
    }

    public void showGraphicalToast(String textInToast, int graphicalResource) {
        try {
            LayoutInflater inflater = Configuration.getInstance().getActivityReference().getLayoutInflater();
            // The custom layout is inflated against the toast_layout_root view of the current
            // activity.
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) Configuration.getInstance().getActivityReference().findViewById(R.id.toast_layout_root));

            TextView text = (TextView) layout.findViewById(R.id.toastText);
            text.setText(textInToast);

            ImageView img = (ImageView) layout.findViewById(R.id.toastImg);
            img.setImageResource(graphicalResource);

            Toast toast = new Toast(Configuration.getInstance().getActivityReference());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);

            toast.show();
        } catch (Exception e) {
        }
    }
}
