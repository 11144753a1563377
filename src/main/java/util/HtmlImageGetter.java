package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The images of an HTML text shown in a text view: each is loaded from its address off the main
 * thread, then the text view shows it in place; an image that cannot be had takes no room.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TextView textView;
    private final Context context;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        holder.setBounds(0, 0, 0, 0);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Timber.w(e, "No image at %s", source);
            }
            Bitmap image = bitmap;
            if (image != null) {
                MAIN.post(() -> {
                    holder.addLevel(1, 1, new BitmapDrawable(context.getResources(), image));
                    holder.setBounds(0, 0, image.getWidth(), image.getHeight());
                    holder.setLevel(1);
                    // Setting the text again lays it out with the image's size.
                    textView.setText(textView.getText());
                });
            }
        });
        return holder;
    }
}
