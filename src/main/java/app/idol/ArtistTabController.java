/*
 * Shows the room of the artist chosen with setArtistIdx: it fetches that artist's channel and
 * places an IdolDetailFragment2 in a child container. startAlreadyFragment always clears the child
 * back stack first, then fetches only when the chosen artist differs from the one last loaded.
 * reload forgets the loaded artist to force a new fetch. A successful response also hands the
 * cover image and name to MainActivity.
 */
package app.idol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.fragment.BaseApiFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The ARTISTS tab: the room of the favourite artist picked in the drawer, with its own child back
 * stack for the screens opened over it.
 */
public class ArtistTabController extends BaseApiFragment {

    private View rootView;
    /**
     * Empty or null means no artist is chosen; startAlreadyFragment then only clears the child
     * back stack.
     */
    private String artistIdx = "";
    /**
     * Set only once a room has been placed; null makes the next startAlreadyFragment fetch again.
     */
    private String loadedArtistIdx;

    public void setArtistIdx(String artistIdx) {
        this.artistIdx = artistIdx;
    }

    public String getArtistIdx() {
        return artistIdx;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field and returned again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_artist_tab, container, false);
        }
        // Loading waits until the available context is delivered.
        getAvailableActivity(context -> startAlreadyFragment());
        return rootView;
    }

    public void reload() {
        loadedArtistIdx = null;
        startAlreadyFragment();
    }

    /**
     * Back to the room itself; the room is loaded again when another artist was picked meanwhile.
     */
    public void startAlreadyFragment() {
        // Does nothing until a context is available and the fragment is attached.
        if (mAvailableContext == null || !isAdded()) return;
        try {
            // Exceptions from the pop are swallowed so that the fetch check below still runs;
            // popBackStackImmediate throws, for example, after state has been saved.
            getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }
        if (artistIdx == null || artistIdx.isEmpty() || artistIdx.equals(loadedArtistIdx)) return;

        // Captured so the response records the artist that was requested, even if setArtistIdx
        // changes while the request is pending.
        final String idx = artistIdx;
        showProgressDialog();
        requestAPI(mRestrulApiService.getApi().getArtistChannel(idx), new ResponseCallback() {
            @Override
            public void onResponseSuccess(JsonObject jsonObject) {
                dismissProgressDialog();
                JsonElement data = getJsonData(jsonObject);
                // On empty or non-object data, or once detached, nothing changes and
                // loadedArtistIdx keeps its old value, so a later call fetches again.
                if (data == null || !data.isJsonObject() || !isAdded()) return;
                IdolChannelInfo info = new Gson().fromJson(data, IdolChannelInfo.class);
                loadedArtistIdx = idx;
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setArtistTabProfile(info.getCover_img(), info.getName());
                }
                IdolDetailFragment2 room = new IdolDetailFragment2();
                room.setChannelInfo(info);
                // Allows state loss because the response can arrive after the host state was
                // saved.
                getChildFragmentManager().beginTransaction().replace(R.id.layout_artist_room, room).commitAllowingStateLoss();
            }

            @Override
            public void onResponseFail(int responseCode, String name, String message) {
                dismissProgressDialog();
            }
        });
    }

    public boolean popFragment() {
        // False when the child stack is empty, leaving the back press to the caller.
        if (!isAdded() || getChildFragmentManager().getBackStackEntryCount() == 0) return false;
        getChildFragmentManager().popBackStack();
        return true;
    }

    public boolean handleBackPressed() {
        return false;
    }
}
