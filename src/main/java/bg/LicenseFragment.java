/*
 * Reads the licence entries from a raw JSON resource each time the view is created. Each entry
 * becomes a list item with this fragment as its listener, and the items are shown in a vertical
 * list. A tap on an item opens that licence's link outside the app.
 */
package bg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.google.gson.Gson;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import tv.cybedex.tucano.feature.license.itemcontent.License;
import tv.cybedex.tucano.feature.license.itemcontent.MyLicenseContent;

import util.ErrorHandler;

/**
 * The licences of the open-source libraries the app uses (res/raw/licenses.json); a licence opens
 * its text's page.
 */
public class LicenseFragment extends Fragment implements MyLicenseContent.Listener {

    public static LicenseFragment newInstance() {
        return new LicenseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, so the inflated view is cast directly
        // and returned as the fragment's view.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_license, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        FastItemAdapter<MyLicenseContent> adapter = new FastItemAdapter<>();
        list.setAdapter(adapter);
        List<MyLicenseContent> items = new ArrayList<>();
        // Try-with-resources closes the stream. The file is read as UTF-8, and Gson parses the
        // whole JSON array into License objects before the loop runs.
        try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.licenses), StandardCharsets.UTF_8)) {
            for (License license : new Gson().fromJson(reader, License[].class)) {
                items.add(new MyLicenseContent().setLicense(license).setListener(this));
            }
        } catch (Exception e) {
            // A missing or malformed file is only logged. The list is then shown empty, and the
            // fragment still gets its view.
            Timber.w(e);
        }
        adapter.set(items);
        return list;
    }

    @Override
    public void onItemClick(MyLicenseContent content) {
        // Both listener callbacks end in onOpenLink, so tapping an item and opening a link behave
        // the same.
        onOpenLink(content.getLicense().getLink());
    }

    @Override
    public void onOpenLink(String link) {
        ErrorHandler.openExternalUrl(requireContext(), link);
    }
}
