package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.ProfileRepository;
import repository.UserRepository;

/**
 * Makes the view models of the VOD screens, those taking the application and those taking
 * nothing; the profile view model gets the repositories it works on. The context is read when a
 * view model is made, so a screen can hand itself before it is attached.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public ViewModelFactory(Context context) {
        this.context = context;
    }

    public ProfileRepository getRepository() {
        return new ProfileRepository(context.getApplicationContext());
    }

    /**
     * The user and their session.
     */
    public UserRepository getPreferences() {
        return UserRepository.getInstance(context);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        T model;
        try {
            model = modelClass.getConstructor(Application.class).newInstance((Application) context.getApplicationContext());
        } catch (NoSuchMethodException e) {
            try {
                model = modelClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e2) {
                throw new IllegalArgumentException("Cannot make " + modelClass, e2);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make " + modelClass, e);
        }
        if (model instanceof NoSubscriptionViewModel) {
            ((NoSubscriptionViewModel) model).setRepository(getRepository());
            ((NoSubscriptionViewModel) model).setPreferences(getPreferences());
        }
        return model;
    }
}
