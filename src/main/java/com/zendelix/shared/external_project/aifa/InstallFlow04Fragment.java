package com.zendelix.shared.external_project.aifa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zendelix.R;

/**
 * Last page of the install flow, shown after ESP-Touch succeeded and InstallFlow03Fragment sent
 * the controller's registration. Its arguments hold only {page_id: 4}. Done closes the flow, as
 * Back does on this page.
 */
public class InstallFlow04Fragment extends Fragment {

    public InstallFlow04Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aifa_install_flow04, container, false);

        Button btnDone = (Button) view.findViewById(R.id.aifa_install04_btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }
}
