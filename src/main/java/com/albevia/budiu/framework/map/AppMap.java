/*
 * Wraps the Baidu map SDK in static helpers that take plain Double[] {latitude, longitude} pairs
 * and app-level option objects, so callers only hold Fragment and Object handles, never SDK types.
 * init must succeed before getMapFragment(Double[],float) or any helper that looks up the map, or
 * they throw. Each map helper finds the map again through the SupportMapFragment the caller passes
 * back in. Coordinates given to these helpers go through CoordinateConverter from CoordType.COMMON
 * before they reach the SDK, while coordinates handed out to listeners are passed on as the SDK
 * reports them. Geocode and suggestion lookups create a new search object for each call, and the
 * listener wrapper destroys it when its result arrives.
 */
package com.albevia.budiu.framework.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerDragListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class AppMap {
	public static final String APP_OPTIONS="app_options";
	public static final String APP_MARK="app_mark";
	/**
	 * Set once by init and never cleared; every helper that looks up the map or view throws while
	 * it is false.
	 */
	private static boolean sMapIsInited=false;
	/**
	 * Not final, but never reassigned in this class; the six Convert_* trig transforms multiply
	 * coordinates by it inside their sine and cosine terms.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Only the first call runs, and it needs a non-null context; later calls return at once, even
	 * with null. The flag is set before SDKInitializer runs, so if that call throws, the flag
	 * stays true and a later call will not retry.
	 */
	public static void init(Context app_context){
		if(!sMapIsInited){
			if(app_context==null) throw new RuntimeException("BaiduMap init>>>>>>>>>> app_context is null!!!");
			sMapIsInited=true;
			SDKInitializer.initialize(app_context);
		}
	}
	/**
	 * Builds an SDK MarkerOptions from the app options and returns it as Object, so callers need
	 * no SDK types; null input gives null. Icon and icons are set only when non-null, so the SDK's
	 * own defaults apply otherwise.
	 */
	public static Object getMapMarkerOptions(AppMarkerOptions appMarkerOptions){
		MarkerOptions options=null;
		if(appMarkerOptions!=null){
			CoordinateConverter conv = new CoordinateConverter();  
			options=new MarkerOptions();
			options.anchor(appMarkerOptions.getAnchorX(), appMarkerOptions.getAnchorY());
			options.draggable(appMarkerOptions.isDraggable());
			options.flat(appMarkerOptions.isFlat());
			options.extraInfo(appMarkerOptions.getExtraInfo());
			options.period(appMarkerOptions.getPeriod());
			options.zIndex(appMarkerOptions.getZIndex());
			options.rotate(appMarkerOptions.getRotate());
			options.title(appMarkerOptions.getTitle());
			// Latitude goes first into LatLng; the position is converted from COMMON, as every
			// incoming coordinate in this class is.
			options.position(conv.from(CoordType.COMMON).coord(new LatLng(appMarkerOptions.getLatitude(), appMarkerOptions.getLongitude())).convert());  
			options.perspective(appMarkerOptions.isPerspective());
			options.visible(appMarkerOptions.isVisible());
			if(appMarkerOptions.getIcon()!=null) options.icon(BitmapDescriptorFactory.fromBitmap(appMarkerOptions.getIcon())); 
			// Wraps each bitmap in a BitmapDescriptor, keeping list order; an empty list gives an
			// empty descriptor list.
			if(appMarkerOptions.getIcons()!=null){
				List<Bitmap> bmps=appMarkerOptions.getIcons();
				int size=appMarkerOptions.getIcons().size();
				ArrayList<BitmapDescriptor> des=new ArrayList<BitmapDescriptor>();
				for(int i=0;i<size;i++){
					des.add(BitmapDescriptorFactory.fromBitmap(bmps.get(i)));
				}
				options.icons(des);
			}  
		}		
		return options;
	}
	/**
	 * Same mapping as the marker case for a circle; the stroke is always built from the app width
	 * and colour, even when both are left unset.
	 */
	public static Object getMapCircleOptions(AppCircleOptions appCircleOptions){
		com.baidu.mapapi.map.CircleOptions options=null;
		if(appCircleOptions!=null){
			CoordinateConverter conv = new CoordinateConverter();  
			options=new com.baidu.mapapi.map.CircleOptions();
			options.fillColor(appCircleOptions.getFillColor());
			options.extraInfo(appCircleOptions.getExtraInfo());
			options.radius(appCircleOptions.getRadius());
			options.zIndex(appCircleOptions.getZIndex());
			options.center(conv.from(CoordType.COMMON).coord(new LatLng(appCircleOptions.getLatitude(), appCircleOptions.getLongitude())).convert());  
			options.visible(appCircleOptions.isVisible());
			options.stroke(new Stroke(appCircleOptions.getStrokeWidth(), appCircleOptions.getStrokeColor()));
		}		
		return options;
	}
	/**
	 * getPoints() must not return null, because the loop reads it directly; any point that is null
	 * or shorter than two entries is skipped without error. For example, three entries with one
	 * null give a two-point line.
	 */
	public static Object getMapPolylineOptions(AppPolylineOptions appPolylineOptions){
		PolylineOptions options=null;
		if(appPolylineOptions!=null){
			CoordinateConverter conv = new CoordinateConverter();  
			options=new PolylineOptions();
			options.color(appPolylineOptions.getColor());
			options.zIndex(appPolylineOptions.getZIndex());
			options.dottedLine(appPolylineOptions.isDottedLine());
			options.visible(appPolylineOptions.isVisible());
			options.width(appPolylineOptions.getWidth());
			List<LatLng> points=new ArrayList<LatLng>();
			for(Double[] latlng:appPolylineOptions.getPoints()){
				if(latlng!=null && latlng.length>=2) points.add(conv.from(CoordType.COMMON).coord(new LatLng(latlng[0], latlng[1])).convert());
			}
			options.points(points);
			options.extraInfo(appPolylineOptions.getExtraInfo());
			if(appPolylineOptions.getCustomTexture()!=null) options.customTexture(BitmapDescriptorFactory.fromBitmap(appPolylineOptions.getCustomTexture()));
		}		
		return options;
	}
	/**
	 * Creates a new map fragment whose start status comes from the arguments. A missing or short
	 * target leaves the centre to the SDK. Any zoom outside 3 to 19 falls back to 5: zoom 0
	 * becomes 5, while 12.5 is kept. The compass, zoom buttons, scale bar, overlook gesture and
	 * rotate gesture are all turned off.
	 */
	public static Fragment getMapFragment(Double[] target,float zoom){
		if(!sMapIsInited) throw new RuntimeException("BaiduMap need INIT!!!");
		MapStatus.Builder builder = new MapStatus.Builder();
		LatLng latlng=null;
		if(target!=null && target.length>=2) latlng=new LatLng(target[0],target[1]);
		if(latlng!=null){
			CoordinateConverter conv = new CoordinateConverter(); 
			builder.target(conv.from(CoordType.COMMON).coord(latlng).convert());
		}
		if(zoom>=3 && zoom<=19) builder.zoom(zoom);
		else builder.zoom(5);
		MapStatus ms=builder.build();
		BaiduMapOptions bo=new BaiduMapOptions().mapStatus(ms)
			.compassEnabled(false)
			.zoomControlsEnabled(false)
			.overlookingGesturesEnabled(false)
			.rotateGesturesEnabled(false)
			.scaleControlEnabled(false);
		Fragment map_fragment=SupportMapFragment.newInstance(bo);
		return map_fragment;
	}
	/**
	 * Private overload that returns the BaiduMap. The init check runs before the null check, so a
	 * null fragment still throws if the SDK is not initialized. Any fragment that is not a
	 * SupportMapFragment fails the cast. A null result makes each public helper do nothing.
	 */
	private static BaiduMap getMapFragment(Fragment map_fragment){
		if(!sMapIsInited) throw new RuntimeException("BaiduMap need INIT!!!");
		if(map_fragment==null) return null;
		SupportMapFragment SMap=(SupportMapFragment)map_fragment;
		return SMap.getBaiduMap();
	}
	/**
	 * Same checks and order as the BaiduMap lookup, but returns the MapView that views are added
	 * to and removed from.
	 */
	private static MapView getMapView(Fragment map_fragment){
		if(!sMapIsInited) throw new RuntimeException("BaiduMap need INIT!!!");
		if(map_fragment==null) return null;
		SupportMapFragment SMap=(SupportMapFragment)map_fragment;
		return SMap.getMapView();
	}
	/**
	 * Moves the centre at once, with no animation, through newLatLng, which keeps the current
	 * zoom. latlng must hold two entries, because it is indexed directly.
	 */
	public static void updateCenter(Fragment map_fragment,Double[] latlng){
		BaiduMap BMap=getMapFragment(map_fragment);
		CoordinateConverter conv = new CoordinateConverter();  
		if(BMap!=null){
			BMap.setMapStatus(MapStatusUpdateFactory.newLatLng(conv.from(CoordType.COMMON).coord(new LatLng(latlng[0],latlng[1])).convert()));
		}
	}
	public static void setAppLocationEnabled(Fragment map_fragment,boolean enable){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null) BMap.setMyLocationEnabled(enable);
	}
	/**
	 * A null callback is allowed; the wrapper then simply ignores the loaded event.
	 */
	public static void setOnAppMapLoadedCallback(Fragment map_fragment,final OnAppMapLoadedCallback loadedCB){
		BaiduMap BMap=getMapFragment(map_fragment);		
		if(BMap!=null){
			BMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if(loadedCB!=null) loadedCB.onAppMapLoaded();
				}
			});
		}
	}
	/**
	 * Replaces any map click listener set before. A null listener still installs a wrapper, which
	 * then returns false for POI clicks.
	 */
	public static void setOnAppMapClickListener(Fragment map_fragment,final OnAppMapClickListener listener){
		BaiduMap BMap=getMapFragment(map_fragment);		
		if(BMap!=null){
			BMap.setOnMapClickListener(new OnMapClickListener() {
				
				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					// Returns true whenever a listener is set; the boolean from onAppMapPoiClick
					// is not consulted.
					boolean rs=false;
					if(listener!=null){
						// The POI position is copied as the SDK reports it and is not converted
						// back to COMMON, so feeding it into another helper converts it a second
						// time.
						listener.onAppMapPoiClick(poi==null ? null:new AppMapPoi(poi.getName(), poi.getPosition()==null ? null:new Double[]{poi.getPosition().latitude,poi.getPosition().longitude}));
						rs=true;
					}
					return rs;
				}
				
				@Override
				public void onMapClick(LatLng latlng) {
					if(listener!=null){
						// Click coordinates are likewise handed out unconverted.
						listener.onAppMapClick(latlng==null ? null:new Double[]{latlng.latitude,latlng.longitude});
					}
				}
			});
		}
	}
	/**
	 * Passes the SDK Marker through as Object, so callers can give it to removeOverlay or getInfo.
	 */
	public static void setOnAppMarkerDragListener(Fragment map_fragment,final OnAppMarkerDragListener listener){
		BaiduMap BMap=getMapFragment(map_fragment);		
		if(BMap!=null){
			BMap.setOnMarkerDragListener(new OnMarkerDragListener() {
				
				@Override
				public void onMarkerDragStart(Marker marker) {
					if(listener!=null) listener.onAppMarkerDragStart(marker);
				}
				
				@Override
				public void onMarkerDragEnd(Marker marker) {
					if(listener!=null) listener.onAppMarkerDragEnd(marker);
				}
				
				@Override
				public void onMarkerDrag(Marker marker) {
					if(listener!=null) listener.onAppMarkerDrag(marker);
				}
			});
		}

	}
	public static void setOnAppMarkerClickListener(Fragment map_fragment,final OnAppMarkerClickListener listener){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			BMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The click counts as handled whenever a listener is set, whatever
					// onAppMarkerClick returns.
					boolean rs=false;
					if(listener!=null){
						listener.onAppMarkerClick(marker);
						rs=true;
					}
					return rs;
				}
			});
		}
	}
	/**
	 * option must be non-null once the map resolves. Only the three SDK option types built by the
	 * get*Options methods are drawn, and each result is cast to its overlay type. A null or
	 * different options object returns null, as does a missing map.
	 */
	public static Object addOverlay(Fragment map_fragment,AppOverlayOptions option){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			Object o=option.getOverlayOptions();
			if(o instanceof MarkerOptions) return (Marker)BMap.addOverlay((MarkerOptions)o);
			else if(o instanceof com.baidu.mapapi.map.CircleOptions) return (Circle)BMap.addOverlay((com.baidu.mapapi.map.CircleOptions)o);
			else if(o instanceof PolylineOptions) return (Polyline)BMap.addOverlay((PolylineOptions)o);						
		}
		return null;
	}
	public static void clearOverlay(Fragment map_fragment){
		BaiduMap BMap=getMapFragment(map_fragment);
		// clear removes every overlay on the map, not just those added through this class.
		if(BMap!=null) BMap.clear();
	}
	/**
	 * The old overlay is removed even when the add then returns null. Callers must keep the
	 * returned handle, because the old one is no longer on the map.
	 */
	public static Object updateOverlay(Fragment map_fragment,Object marker,AppOverlayOptions option){
		removeOverlay(map_fragment, marker);
		return addOverlay(map_fragment, option);
	}
	/**
	 * map_fragment is not used: each overlay removes itself. Objects other than Marker, Circle or
	 * Polyline are ignored.
	 */
	public static void removeOverlay(Fragment map_fragment,Object marker){
		if(marker!=null){
			if(marker instanceof Marker) ((Marker)marker).remove();
			else if(marker instanceof Circle) ((Circle)marker).remove();
			else if(marker instanceof Polyline) ((Polyline)marker).remove();
		}
	}
	public static void showInfoWindow(Fragment map_fragment,Double[] lat_lng,int offset,View view){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			CoordinateConverter conv = new CoordinateConverter(); 
			// The offset is negated before it reaches InfoWindow, so an offset of 40 becomes a y
			// offset of -40. lat_lng is indexed without a length check.
			InfoWindow iw=new InfoWindow(view, conv.from(CoordType.COMMON).coord(new LatLng(lat_lng[0], lat_lng[1])).convert(), -offset);
			BMap.showInfoWindow(iw);
		}
	}
	public static void removeView(Fragment map_fragment,View view){
		MapView MView=getMapView(map_fragment);
		if(MView!=null && view!=null) MView.removeView(view);
	}
	/**
	 * Pins a view to a map coordinate. A width and height of -2 equal Android's WRAP_CONTENT.
	 */
	public static void addView(Fragment map_fragment,Double[] lat_lng,int y_offset,View view){
		MapView MView=getMapView(map_fragment);
		if(MView!=null && view!=null) {
			CoordinateConverter conv = new CoordinateConverter(); 
			MapViewLayoutParams params = new MapViewLayoutParams.Builder()  
            .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)  
            .position(conv.from(CoordType.COMMON).coord(new LatLng(lat_lng[0], lat_lng[1])).convert()) 
            .width(-2)
            .height(-2)
            .yOffset(y_offset)  
            .build();  
			// ViewGroup.addView throws if the child already has a parent, so removing it first
			// lets a view already on this MapView move to a new coordinate.
			MView.removeView(view);
			MView.addView(view, params);
		}
	}
	/**
	 * Like addView, but it also sets an alignment and attaches an animation loaded from a
	 * resource. The fragment must be attached to an activity, because the animation is loaded
	 * through getActivity().
	 */
	public static void addAnimView(Fragment map_fragment,Double[] lat_lng,int y_offset,View view,int anim_res_id){
		MapView MView=getMapView(map_fragment);
		if(MView!=null && view!=null) {
			CoordinateConverter conv = new CoordinateConverter(); 
			MapViewLayoutParams params = new MapViewLayoutParams.Builder()  
            .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)  
            .position(conv.from(CoordType.COMMON).coord(new LatLng(lat_lng[0], lat_lng[1])).convert()) 
            .width(-2)
            .height(-2)
            .align(4, 32)
            .yOffset(y_offset)  
            .build();  
			Animation anim=AnimationUtils.loadAnimation(map_fragment.getActivity(), anim_res_id);
			// setAnimation attaches the animation without starting it, so it plays once the
			// re-added view is drawn.
			view.setAnimation(anim);
			MView.removeView(view);
			MView.addView(view, params);
		}
	}
	/**
	 * The builder gets only the parts that are valid: a centre with at least two entries and a
	 * zoom from 3 to 19. Unlike getMapFragment, an out-of-range zoom has no fallback to 5; it is
	 * simply not set. The change animates with the SDK's default duration.
	 */
	public static void zoomMap(Fragment map_fragment,Double[] center,float zoom){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			MapStatus.Builder builder = new MapStatus.Builder();
			if(center!=null && center.length>=2) {
				CoordinateConverter conv = new CoordinateConverter(); 
				builder.target(conv.from(CoordType.COMMON).coord(new LatLng(center[0], center[1])).convert());
			}
			if(zoom>=3 && zoom <=19) builder.zoom(zoom);
			MapStatusUpdate update=MapStatusUpdateFactory.newMapStatus(builder.build());
			BMap.animateMapStatus(update);
		}
	}
	/**
	 * Integer-zoom overload with the same range rule, which animates over durationMs milliseconds.
	 */
	public static void zoomMap(Fragment map_fragment,Double[] center,int zoom,int durationMs){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			MapStatus.Builder builder = new MapStatus.Builder();
			if(center!=null && center.length>=2) {
				CoordinateConverter conv = new CoordinateConverter(); 
				builder.target(conv.from(CoordType.COMMON).coord(new LatLng(center[0], center[1])).convert());
			}
			if(zoom>=3 && zoom <=19) builder.zoom(zoom);
			MapStatusUpdate update=MapStatusUpdateFactory.newMapStatus(builder.build());
			BMap.animateMapStatus(update, durationMs);
		}
	}
	/**
	 * Fits the camera to the bounds of all points; a null list does nothing. Each point must hold
	 * two non-null entries.
	 */
	public static void zoomToSpan(Fragment map_fragment,List<Double[]> points){
		if(points!=null){
			BaiduMap BMap=getMapFragment(map_fragment);
			if(BMap!=null){
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for(Double[] point:points){
					CoordinateConverter conv = new CoordinateConverter(); 
					LatLng latlng=conv.from(CoordType.COMMON).coord(new LatLng(point[0], point[1])).convert();
					builder.include(latlng);
				}
				MapStatusUpdate update=MapStatusUpdateFactory.newLatLngBounds(builder.build());
				BMap.animateMapStatus(update);
			}
		}
	}
	/**
	 * Fits the points like zoomToSpan, then pushes the lower edge further south, so the points end
	 * up in the upper part of the view.
	 */
	public static void zoomToDoubleSpan(Fragment map_fragment,List<Double[]> points){
		if(points!=null){
			BaiduMap BMap=getMapFragment(map_fragment);
			if(BMap!=null){
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for(Double[] point:points){
					CoordinateConverter conv = new CoordinateConverter(); 
					LatLng latlng=conv.from(CoordType.COMMON).coord(new LatLng(point[0], point[1])).convert();
					builder.include(latlng);
				}
				LatLngBounds bounds=builder.build();			
				// extend the bounds southward by 8/5 of their height
				double dlt_lat=bounds.northeast.latitude-bounds.southwest.latitude;
				// Example: points spanning latitudes 30 to 31 give dlt_lat 1 and new_lat 28.4, so
				// the fitted span is 28.4 to 31 and the points fill its top 1/2.6, about 38
				// percent.
				double new_lat=bounds.southwest.latitude-8.0*dlt_lat/5.0;
				if(new_lat<-90) new_lat=-90;
				// The builder still holds the original points, so including this one only widens
				// the bounds southward; the clamp keeps latitude valid near the pole.
				builder.include(new LatLng(new_lat, bounds.southwest.longitude));
				MapStatusUpdate update=MapStatusUpdateFactory.newLatLngBounds(builder.build());
				BMap.animateMapStatus(update);
			}
		}
	}
	public static void hideInfoWindow(Fragment map_fragment){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null) BMap.hideInfoWindow();
	}
    /**
     * Does nothing, and calls neither callback, unless both entries are present and non-null. Each
     * call makes its own GeoCoder; the wrapper destroys it when the SDK reports the result.
     */
    public static void getLatLngToAddress(Double[] lat_lng,final OnAppGetGeoCoderResultListener listener){
    	if(lat_lng!=null && lat_lng.length>=2 && lat_lng[0]!=null && lat_lng[1]!=null){
    		GeoCoder geoCoder=GeoCoder.newInstance();
        	MyGetGeoCoderResultListener myListener=new MyGetGeoCoderResultListener(geoCoder, listener);
        	geoCoder.setOnGetGeoCodeResultListener(myListener);
			CoordinateConverter conv = new CoordinateConverter(); 
			ReverseGeoCodeOption rgco=new ReverseGeoCodeOption().location(conv.from(CoordType.COMMON).coord(new LatLng(lat_lng[0], lat_lng[1])).convert());			
	    	geoCoder.reverseGeoCode(rgco);
    	}
	}
    /**
     * An empty address is silently ignored, with no onFailed; the city is passed on as given, even
     * when empty.
     */
    public static void getAddressToLatLng(String city,String address,final OnAppGetGeoCoderResultListener listener){
    	if(!TextUtils.isEmpty(address)){
    		GeoCoder geoCoder=GeoCoder.newInstance();
        	MyGetGeoCoderResultListener myListener=new MyGetGeoCoderResultListener(geoCoder, listener);
        	geoCoder.setOnGetGeoCodeResultListener(myListener);
        	GeoCodeOption gco=new GeoCodeOption().city(city).address(address);
        	geoCoder.geocode(gco);
    	}
	}
    /**
     * Needs both city and keyword to be non-empty; otherwise nothing happens and the listener is
     * never called.
     */
    public static void getSuggestionList(String city,String address,final OnAppGetSuggestionResultListener listener){
    	if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(address)){
    		SuggestionSearch suggestionSearch=SuggestionSearch.newInstance();
    		MyGetSuggestionResultListener myListener=new MyGetSuggestionResultListener(suggestionSearch, listener);
    		suggestionSearch.setOnGetSuggestionResultListener(myListener);
        	SuggestionSearchOption srgco=new SuggestionSearchOption().city(city).keyword(address);
        	suggestionSearch.requestSuggestion(srgco);
    	}
	}
	/**
	 * Handles a single suggestion request: it owns the SuggestionSearch it was created with and
	 * destroys it when the result arrives.
	 */
	static class MyGetSuggestionResultListener implements OnGetSuggestionResultListener{
		private SuggestionSearch mSuggestion=null;
		private OnAppGetSuggestionResultListener mListener=null;
		public MyGetSuggestionResultListener(SuggestionSearch suggestion,OnAppGetSuggestionResultListener listener){
			mSuggestion=suggestion;
			mListener=listener;
		}
		@Override
		public void onGetSuggestionResult(SuggestionResult result) {
			if(mSuggestion!=null){
				mSuggestion.destroy();
			}
			// A missing result or suggestion list reports failure. A list whose keys are all null
			// still reaches the success callback, with an empty list.
			if(result==null || result.getAllSuggestions()==null){				
				if(mListener!=null) mListener.onFailed();
			}else{
				ArrayList<String> keyList=new ArrayList<String>();
				for(SuggestionResult.SuggestionInfo info:result.getAllSuggestions()){
					if(info.key!=null){
						keyList.add(info.key);
					}
				}
				if(mListener!=null) mListener.OnAppGetSuggestionResult(keyList);
			}
		}
		
	}
	/**
	 * Converts both points from COMMON before measuring. Each array must hold two non-null
	 * entries, because they are indexed and unboxed directly.
	 */
	public static double getDistance(Double[] lat_lng1,Double[] lat_lng2){
		CoordinateConverter conv = new CoordinateConverter(); 
		LatLng latlng1=conv.from(CoordType.COMMON).coord(new LatLng(lat_lng1[0], lat_lng1[1])).convert();
		LatLng latlng2=conv.from(CoordType.COMMON).coord(new LatLng(lat_lng2[0], lat_lng2[1])).convert();
		return DistanceUtil.getDistance(latlng1, latlng2);
	}
	/**
	 * Used once per GeoCoder. Both callbacks destroy it first, so the same instance cannot serve a
	 * second request.
	 */
	static class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
		private GeoCoder mGeoCoder=null;
		private OnAppGetGeoCoderResultListener mListener=null;
		public MyGetGeoCoderResultListener(GeoCoder geoCoder,OnAppGetGeoCoderResultListener listener){
			mGeoCoder=geoCoder;
			mListener=listener;
		}
		@Override
	    public void onGetGeoCodeResult(GeoCodeResult result) {
			if(mGeoCoder!=null){
				mGeoCoder.destroy();
			}
	        if (result != null && result.error==SearchResult.ERRORNO.NO_ERROR) {
				// The geocoded location is handed out without converting it back to COMMON.
				if(mListener!=null) mListener.onAppGetGeoCodeResult(new Double[]{result.getLocation().latitude,result.getLocation().longitude});
	        }else{
				if(mListener!=null) mListener.onFailed();
	        }
	    }

		@Override
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        if(mGeoCoder!=null){
				mGeoCoder.destroy();
			}
	        if (result != null && result.error==SearchResult.ERRORNO.NO_ERROR) {
				// On success the listener may be called twice: once with city and address, where
				// city is null if there is no detail, and again with the detail fields, but only
				// when detail is present.
				if(mListener!=null) mListener.onAppGetReverseGeoCodeResult(result.getAddressDetail()!=null ? result.getAddressDetail().city:null, result.getAddress());
				if(mListener!=null && result.getAddressDetail()!=null) mListener.onAppGetReverseGeoCodeDetail(result.getAddressDetail().city, result.getAddressDetail().province, result.getAddressDetail().district, result.getAddressDetail().street, result.getAddressDetail().streetNumber);
	        }else{
				if(mListener!=null) mListener.onFailed();
	        }
	    }
	}

	public interface OnAppGetSuggestionResultListener{
		void OnAppGetSuggestionResult(List<String> keys);
		void onFailed();
	}
	/**
	 * onFailed serves both forward and reverse lookups, so a listener cannot tell which one failed
	 * from that call alone.
	 */
	public interface OnAppGetGeoCoderResultListener{
		void onAppGetGeoCodeResult(Double[] latLng);
		void onAppGetReverseGeoCodeResult(String city, String address);
		void onAppGetReverseGeoCodeDetail(String city, String province, String district, String street, String streetNumber);
		void onFailed();
	}
	
	/**
	 * Reads a Parcelable from the extra-info Bundle of a Marker or Circle. Polylines, other
	 * objects, a missing Bundle or a missing key all give null.
	 */
	public static Object getInfo(Object marker,String key){
		Object rs=null;
		if(marker!=null){
			Bundle data=null;
			if(marker instanceof Marker) {
				data=((Marker)marker).getExtraInfo();
				if(data!=null) rs=data.getParcelable(key);
			}
			else if(marker instanceof Circle) {
				data=((Circle)marker).getExtraInfo();
				if(data!=null) rs=data.getParcelable(key);
			}
		}
		return rs;
	}

	public interface OnAppMarkerClickListener{
		boolean onAppMarkerClick(Object marker);
	}
	public interface OnAppMarkerDragListener{
		void onAppMarkerDragStart(Object marker);
		void onAppMarkerDragEnd(Object marker);
		void onAppMarkerDrag(Object marker);
	}
	public interface OnAppMapClickListener{
		boolean onAppMapPoiClick(AppMapPoi poi);
		void onAppMapClick(Double[] latlng);
	}
	public interface OnAppMapLoadedCallback{
		void onAppMapLoaded();
	}
	/**
	 * Uses the SDK converter from COMMON, which is the same step every helper applies itself, so
	 * passing this result to a helper converts it twice.
	 */
	public static Double[] ConvertGCJ02toBD09ll(Double[] gcj02){
		CoordinateConverter converter  = new CoordinateConverter();
		LatLng sourceLatLng = new LatLng(gcj02[0],gcj02[1]);
		converter.from(CoordType.COMMON);
		LatLng targetLatLng = converter.coord(sourceLatLng).convert();
		return new Double[]{targetLatLng.latitude,targetLatLng.longitude};
	}
	/**
	 * A closed-form transform with no SDK call. It treats (lng, lat) as a plane point and perturbs
	 * its radius and angle by small sine and cosine terms scaled by x_pi. It then adds 0.0065 to
	 * longitude and 0.006 to latitude. Arguments are (lat, lng), and the result is {lat, lng}.
	 */
	public static Double[] Convert_GCJ02_To_BD09(double lat, double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        return new Double[]{tempLat,tempLng};
    }
	/**
	 * The same computation as Convert_GCJ02_To_BD09, returning only the latitude.
	 */
	public static double Convert_GCJ02_To_BD09_Lat(double lat, double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta) + 0.0065;
        return z * Math.sin(theta) + 0.006;
    }
	/**
	 * The same computation, returning only the longitude.
	 */
	public static double Convert_GCJ02_To_BD09_Lng(double lat, double lng) {
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta) + 0.0065;
        return tempLng;
    }
	/**
	 * Runs the forward steps backwards with the signs flipped: it removes the offsets first, then
	 * takes away the perturbations. Those are computed from the shifted point, so a round trip
	 * need not give back exactly the input.
	 */
	public static Double[] Convert_BD09_To_GCJ02(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        return new Double[]{tempLat,tempLng};
    }
	/**
	 * The same computation as Convert_BD09_To_GCJ02, returning only the latitude.
	 */
	public static double Convert_BD09_To_GCJ02_Lat(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta);
        return z * Math.sin(theta);
    }
	/**
	 * The same computation, returning only the longitude.
	 */
	public static double Convert_BD09_To_GCJ02_Lng(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLng = z * Math.cos(theta);
        return tempLng;
    }
	/**
	 * Feeds one location fix to the map, with the radius as accuracy and the heading as direction,
	 * converted from COMMON. Missing or short coordinates do nothing. The display mode is NORMAL,
	 * with direction shown.
	 */
	public static void showPhoneLocation(Fragment map_fragment,Double[] lat_lng,int radius,int direction,int icon_id){
		BaiduMap BMap=getMapFragment(map_fragment);
		if(BMap!=null){
			if(lat_lng!=null && lat_lng.length>=2){
		    	CoordinateConverter conv = new CoordinateConverter(); 
				LatLng ll=conv.from(CoordType.COMMON).coord(new LatLng(lat_lng[0], lat_lng[1])).convert();
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(radius)
						.direction(direction)
						.latitude(ll.latitude)
						.longitude(ll.longitude)
						.build();
				BMap.setMyLocationData(locData);
				
				BitmapDescriptor mCurrentMarker=null;
				// An icon_id of -1 leaves the marker null, so the SDK draws its own location icon.
				if(icon_id!=-1) mCurrentMarker = BitmapDescriptorFactory.fromResource(icon_id);
				MyLocationConfiguration config = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
				BMap.setMyLocationConfigeration(config);
			}
		}
	}
}
