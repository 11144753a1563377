package helpers;

import android.content.Context;

import com.calvaren.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import tv.cybedex.tucano.common.model.user.BeemixFormField;

/**
 * The fields of the sign-up form, in their order, as the app's form (res/raw/sign_up_form.json)
 * describes them. A field's view and its value in the sent form go by its key,
 * subscription_form_{name}.
 */
public final class SignUpFormHelper {
    private static final String KEY_PREFIX = "subscription_form_";

    private SignUpFormHelper() {
    }

    public static List<BeemixFormField> getFormFields(Context context) {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.sign_up_form), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<BeemixFormField>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("The sign-up form cannot be read", e);
        }
    }

    public static String fieldKey(String name) {
        return KEY_PREFIX + name;
    }

    public static String fieldName(String key) {
        return key.startsWith(KEY_PREFIX) ? key.substring(KEY_PREFIX.length()) : key;
    }
}
