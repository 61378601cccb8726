/*
 * Shows a small embedded map centred on one named location, with buttons that open the full map or
 * directions through AndroidUtils.viewUri. onCreate reads the name and coordinates from the
 * arguments or saved state, before onCreateDialog builds a MapView whose camera targets that
 * point. The MapView needs the fragment's lifecycle calls passed to it, so resume, pause, save,
 * destroy and low memory are forwarded once it exists. When the map is ready, a marker with an
 * info window is added. Tapping the info window opens a select dialog, and onItemSelected runs the
 * same two actions as the buttons for rows 0 and 1.
 */
package hk.gov.solvalia.eventhk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.fragment.FixedDialogFragment;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;

import java.math.BigDecimal;

public class MapDialogFragment extends FixedDialogFragment implements SelectDialogFragment.OnItemSelectedListener, OnMapReadyCallback {
	private final static String TAG = "MapDialogFragment";

	private final static String STATE_NAME = "name";
	private final static String STATE_LAT = "lat";
	private final static String STATE_LNG = "lng";

	// Select dialog action
	private static final int SELECT_ACT_MAP = 1;

	// Dialogs Tag
	private static final String DIALOG_LOC_BUBBLE = "locationBubbleDialog";

	/**
	 * Coordinates are kept as BigDecimal and stored in the Bundle as Serializable; they are turned
	 * into doubles only for the map position.
	 */
	private BigDecimal mLat;
	private BigDecimal mLng;
	private String mName;
	private HoloAlertDialog mDialog;

	public static MapDialogFragment newInstance(String name, BigDecimal lat, BigDecimal lng) {
		Debug.log(TAG, "newInstance: " + name + "," + lat + "," + lng);

		Bundle args = new Bundle();
		args.putString(STATE_NAME, name);
		args.putSerializable(STATE_LAT, lat);
		args.putSerializable(STATE_LNG, lng);

		MapDialogFragment f = new MapDialogFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs in onCreate so the fields are set before onCreateDialog reads them to place the
		// camera.
		if (savedInstanceState != null) {
			mLat = (BigDecimal) savedInstanceState.getSerializable(STATE_LAT);
			mLng = (BigDecimal) savedInstanceState.getSerializable(STATE_LNG);
			mName = savedInstanceState.getString(STATE_NAME);
		} else {
			mLat = (BigDecimal) getArguments().getSerializable(STATE_LAT);
			mLng = (BigDecimal) getArguments().getSerializable(STATE_LNG);
			mName = getArguments().getString(STATE_NAME);
		}
	}

	/**
	 * Created in onCreateDialog and null until then, which is why every lifecycle forward checks
	 * it first.
	 */
	private MapView mMapView;

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreateDialog");

		GoogleMapOptions googleMapOptions = new GoogleMapOptions();
		// Places the map view's surface on top of its window, as the maps library defines this
		// option.
		googleMapOptions.zOrderOnTop(true);
		// Stored in a field because onMapReady, called later, puts the marker at the same point.
		latLng = new LatLng(mLat.doubleValue(), mLng.doubleValue());
		// The camera opens on the point at zoom level 18 with a 30 degree tilt.
		googleMapOptions.camera(CameraPosition.builder().target(latLng).zoom(18).tilt(30).build());
		
		mMapView = new MapView(getActivity(), googleMapOptions);
		// The MapView gets the saved state this fragment received, which holds the map state
		// written in onSaveInstanceState.
		mMapView.onCreate(savedInstanceState);

		// Initialises the maps library before the async map request, so the
		// BitmapDescriptorFactory call in onMapReady can work.
		MapsInitializer.initialize(getActivity());
		mMapView.getMapAsync(this);
		
		ViewGroup mapContainer = (ViewGroup) View.inflate(getActivity(), R.layout.map_container, null);
		mapContainer.addView(mMapView);

		HoloAlertDialog.Builder b = new HoloAlertDialog.Builder(getActivity());
		b.setView(mapContainer)
				.setPositiveButton(R.string.detail_map, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showFullMap();
					}
				}).setNeutralButton(R.string.find_directions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRouteToLocation();
					}
				}).setForceMatchParent();

		mDialog = b.create();

		return mDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Debug.log(TAG, "onSaveInstanceState");

		// Lets the map write its own state into the same Bundle that onCreateDialog later passes
		// back to it.
		if (mMapView != null)
			mMapView.onSaveInstanceState(outState);

		outState.putSerializable(STATE_LAT, mLat);
		outState.putSerializable(STATE_LNG, mLng);
		outState.putString(STATE_NAME, mName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null)
			mMapView.onLowMemory();
	}

	@Override
	public void onItemSelected(int which, String item, int action) {
		// Only selections from the location-bubble dialog are handled: row 0 opens the full map
		// and row 1 opens directions, and any other row does nothing.
		if (action == SELECT_ACT_MAP) {
			if (which == 0) {
				showFullMap();
			} else if (which == 1) {
				showRouteToLocation();
			}
		}
	}

	private void showRouteToLocation() {

		Uri.Builder b = new Uri.Builder();
		b.scheme("https")
				.authority("maps.google.com")
				.path("/maps")
				.appendQueryParameter("daddr", mName + "@" + mLat + "," + mLng);

		String url = b.build().toString();

		AndroidUtils.viewUri(getActivity(), url, "com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	}

	/**
	 * The q value is lat,lng followed by the name in parentheses. Brackets inside the name are
	 * rewritten first, "(" to "- " and ")" removed, so "Hall (East)" becomes "Hall - East" and the
	 * outer pair is the only one.
	 */
	private void showFullMap() {
		Uri.Builder b = new Uri.Builder();
		b.scheme("https")
				.authority("maps.google.com")
				.path("/maps")
				.appendQueryParameter("z", "20")
				.appendQueryParameter(
						"q",
						mLat + "," + mLng + "(" + mName.replace("(", "- ").replace(")", "") + ")");
		String url = b.build().toString();

		Debug.log(TAG, "showFullMap: " + url);

		AndroidUtils.viewUri(getActivity(), url, "com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The info window can be tapped after the fragment detaches, when getActivity is
				// null and getResources would throw.
				if (getActivity() != null) {
					SelectDialogFragment dialog = SelectDialogFragment.newInstance(getResources().getStringArray(
							R.array.locationBubbleMenuItems), SELECT_ACT_MAP);
					showDialog(dialog, DIALOG_LOC_BUBBLE);
				}
			}
		});

		// Uses the default marker with hue 36 and opens its info window at once, so the name shows
		// without a tap.
		googleMap.addMarker(new MarkerOptions()
				.position(latLng)
				.title(mName)
				.icon(BitmapDescriptorFactory.defaultMarker(36.0F)))
				.showInfoWindow();
	}
	
	/**
	 * Set in onCreateDialog and read in onMapReady, so it holds the point both the camera and the
	 * marker use.
	 */
	LatLng latLng;
}
