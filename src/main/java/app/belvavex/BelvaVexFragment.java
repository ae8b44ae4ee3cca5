/*
 * Shows a web-based tab inside a fragment. onCreate injects dependencies, and onCreateView
 * inflates the tab layout and gives it the hosting activity. onViewCreated prepares the view's web
 * clients and wraps the view in a presenter. loadBelvaVex then reads the website base URL from the
 * context config and passes it, with a language, to that presenter. The view and presenter fields
 * carry state between these lifecycle callbacks.
 */
package app.belvavex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.presentation.pdp.tabs.belvavex.BelvaVexTabView;

import app.config.ContextConfigController;
import dagger.android.support.AndroidSupportInjection;

public class BelvaVexFragment extends Fragment {
	private BelvaVexTabView belvaVexView;
	private BelvaVexPresenter presenter;

    /**
     * Protected rather than private so BelvaVexInjector, in the same package, can assign it
     * directly.
     */
    protected ContextConfigController configProvider;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container);
	}

	private View createView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		belvaVexView = (BelvaVexTabView) inflater.inflate(R.layout.layout_pdp_feeding_guide_tab, container, false);
		belvaVexView.setCallingActivity(getActivity());
		return belvaVexView;
	}

	public static BelvaVexFragment newInstance() {
        BelvaVexFragment f = new BelvaVexFragment();
        return f;
    }
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		// The presenter only exists after this point, so loadBelvaVex must not be called
		// before onViewCreated.
		belvaVexView.initWebClients();
		presenter = new BelvaVexPresenter(belvaVexView);
	}
	
	/**
	 * Needs both the presenter from onViewCreated and the injected configProvider to be set.
	 */
	public void loadBelvaVex(String language) {
		ContextConfig contextConfig = configProvider.getContextConfig();
		presenter.showUrl(contextConfig.getWebsite().getBaseUrl(), language);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate so configProvider is already set for the rest of
		// the lifecycle.
		AndroidSupportInjection.inject(this);
		super.onCreate(savedInstanceState);
	}
}
