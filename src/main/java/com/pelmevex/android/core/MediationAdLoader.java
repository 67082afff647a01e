/*
 * Tries to obtain an ad through a mediation call before falling back to the regular ad path.
 * getMediationAd posts the mediation source's JSON to its ad call URI and reports the outcome as a
 * tracking event. When a payload comes back, it wraps it in a VastAdSource on the AdState and runs
 * it through VastWorkflow. A non-POST method, a missing payload, any exception or a reported
 * workflow failure all end in adloader.processAd with the state's request event and local URL.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.network.MediationService;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.MediationFailed;
import com.pelmevex.android.workflow.MediationResponse;
import com.pelmevex.android.workflow.VastWorkflow;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Mediation ad loader class
 * 
 */
public class MediationAdLoader {

	private Manifest manifest;
	private Adloader adloader;
	
	public MediationAdLoader(Manifest manifest, Adloader adloader) {
		this.manifest = manifest;
		this.adloader = adloader;
	}

	public void getMediationAd(final MediationSource mediationSource, final AdState adState) throws Exception {
		
		/**
		 * Only POST is supported; anything else falls back to the regular ad
		 */
		
		if (!mediationSource.getCall_method().equals("POST")) {
			adloader.processAd(adState.getRequestEvent(), adState.localUrl);
			return;
		}
		
		try {
			TrackerManager.getInstance().postEvent("OnMediationRequested", "", adState);
			final MediationResponse mediationResponse = getMediation(mediationSource);
			makeMediationMetricCall(mediationResponse, adState);
			
			// No payload means the mediation produced no ad, so the regular ad is loaded instead.
			if (mediationResponse.getPayload()==null) {
				adloader.processAd(adState.getRequestEvent(), adState.localUrl);
			} else {
				VastAdSource adSource = createVastAdSource(mediationResponse, mediationSource);
				if (adSource != null) {
					updateAdStateForMediation(adState, adSource);
					downloadMediationAd(adState);
				} else {
					adloader.processAd(adState.getRequestEvent(), adState.localUrl);
				}
			}
		} catch (final Exception exception) {
			if (adloader != null) {
				adloader.processAd(adState.getRequestEvent(), adState.localUrl);
			}
		}
	}

	private MediationResponse getMediation(MediationSource mediationSource) throws Exception {
		return MediationService.getMediationResponse(mediationSource.getAdCallUri(), mediationSource.getJson());
	}

	private void makeMediationMetricCall(MediationResponse mediationResponse, AdState adState) throws Exception {
		String mediationStatus = "";
		if (mediationResponse != null) {
			// Spaces become %20 rather than +: a status of "no fill" encodes to no+fill and is
			// sent as no%20fill.
			mediationStatus = URLEncoder.encode(mediationResponse.getStatus(), "UTF-8").replaceAll("\\+", "%20");
		}
		if (mediationResponse.getPayload() == null) {
	        TrackerManager.getInstance().postEvent("OnMediationFailed", mediationStatus, adState);
		} else {
	        TrackerManager.getInstance().postEvent("OnMediationReturned", mediationStatus, adState);
		}
	}
	
	/**
	 * Reads the mediation source's own JSON into a VastAdSource and attaches the returned payload,
	 * so the workflow gets the source settings together with the mediated content.
	 */
	private VastAdSource createVastAdSource(MediationResponse mediationResponse, MediationSource mediationSource) throws Exception {
		VastAdSource adSource = new VastAdSource();
		JSONObject jsonObject = new JSONObject(mediationSource.getJSONObject());
		adSource.read(jsonObject);
		adSource.setPayload(mediationResponse.getPayload());
		
		return adSource;
	}
	
	private void updateAdStateForMediation(AdState adState, VastAdSource adSource) {
		adState.setAdSource(adSource);
	}

	private void downloadMediationAd(final AdState adState) {
		VastWorkflow vastWorkflow = new VastWorkflow();
		// Gives the workflow a way to fall back to the regular ad when mediation fails; exceptions
		// thrown by process take the same fallback below.
		vastWorkflow.setMediationFailed(new MediationFailed() {
			@Override
			public void MediationHasFailed() {
				adloader.processAd(adState.getRequestEvent(), adState.localUrl);
			}
		});
		try {
			vastWorkflow.process(adState, manifest);
		} catch (Exception exception) {
			adloader.processAd(adState.getRequestEvent(), adState.localUrl);
		}
	}
	
}
