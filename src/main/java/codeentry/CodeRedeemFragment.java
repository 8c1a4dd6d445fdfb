package codeentry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.R;

/**
 * The screen shown while a code is redeemed. The host activity reports progress and the result
 * in dialogs over it.
 */
public class CodeRedeemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_code_redeem, container, false);
    }
}
