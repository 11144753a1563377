/*
 * Looks up thirteen views of the drawer layout once, when bind is called, and keeps them as
 * fields. With these, drawer code can fill in the user's name and e-mail, set the profile picture
 * and expand icon, show or hide the login view and the header parts, and give the section list an
 * adapter.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of fragment_navigation, the drawer: its header (user, profile, ISP, login link) and the
 * list of sections.
 */
public class FragmentNavigationBinding extends ViewDataBinding {
    /**
     * The plain View fields allow only calls common to all views, such as visibility or click
     * listeners. Only the name, e-mail, icons and list have specific types.
     */
    public final View drawerClose;
    public final View fragmentNavigationHeader;
    public final View fragmentNavigationHeaderBackground;
    public final View fragmentNavigationUserInfoContainer;
    public final View fragmentNavigationUserInfo;
    /**
     * Typed as TextView so the name and e-mail can be set directly.
     */
    public final TextView fragmentNavigationName;
    public final TextView fragmentNavigationEmail;
    public final View fragmentNavigationIsp;
    /**
     * Typed as ImageView so an image can be set on the expand icon and the profile picture without
     * a cast.
     */
    public final ImageView fragmentNavigationExpandIcon;
    public final View fragmentNavigationProfilesContainer;
    public final ImageView fragmentNavigationProfilePicture;
    public final View fragmentNavigationLoginView;
    public final RecyclerView fragmentNavigationRecyclerView;

    /**
     * All lookups run against root, so bind needs the root of fragment_navigation; a missing id
     * leaves only that field null.
     */
    private FragmentNavigationBinding(View root) {
        super(root);
        drawerClose = root.findViewById(R.id.drawer_close);
        fragmentNavigationHeader = root.findViewById(R.id.fragment_navigation_header);
        fragmentNavigationHeaderBackground = root.findViewById(R.id.fragment_navigation_header_background);
        fragmentNavigationUserInfoContainer = root.findViewById(R.id.fragment_navigation_user_info_container);
        fragmentNavigationUserInfo = root.findViewById(R.id.fragment_navigation_user_info);
        fragmentNavigationName = root.findViewById(R.id.fragment_navigation_name);
        fragmentNavigationEmail = root.findViewById(R.id.fragment_navigation_email);
        fragmentNavigationIsp = root.findViewById(R.id.fragment_navigation_isp);
        fragmentNavigationExpandIcon = root.findViewById(R.id.fragment_navigation_expand_icon);
        fragmentNavigationProfilesContainer = root.findViewById(R.id.fragment_navigation_profiles_container);
        fragmentNavigationProfilePicture = root.findViewById(R.id.fragment_navigation_profile_picture);
        fragmentNavigationLoginView = root.findViewById(R.id.fragment_navigation_login_view);
        fragmentNavigationRecyclerView = root.findViewById(R.id.fragment_navigation_recycler_view);
    }

    public static FragmentNavigationBinding bind(View root) {
        return new FragmentNavigationBinding(root);
    }
}
