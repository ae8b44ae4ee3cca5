/*
 * A thin presenter that holds only the tab view and forwards a URL and language to its loadData.
 */
package app.belvavex;

import de.belvevel.lib.presentation.pdp.tabs.belvavex.BelvaVexTabView;

public class BelvaVexPresenter {
	private BelvaVexTabView view;
	
	public BelvaVexPresenter(BelvaVexTabView view) {
		this.view = view;
	}
	
	public void showUrl(String url, String language) {
		view.loadData(url, language);
	}
	
}
