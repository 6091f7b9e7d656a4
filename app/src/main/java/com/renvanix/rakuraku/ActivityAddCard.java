/*
 * Walks the user through choosing a weather card and the place it covers, then saves the choice
 * with PreferenceDataManager.addCard after a yes/no dialog. The path runs card type, then region,
 * then sub-region, then a ward or point list fetched over HTTP, and each step rebuilds the next
 * list's adapter from resource arrays, PrefInfoLoader data or a JSON reply. Five
 * FlickableListViews share the screen, and animateOrder and animateReverse slide between them.
 * currentView and previousView record where the back key, the footer back buttons and the error
 * dialog should return. Each list's header and footer are attached once under a *Generated flag,
 * and rows whose place is already saved are flagged through isItemAlreadySelected. The FCST,
 * FCST_10M, OBS and FCST_WEEKLY types also get a keyword search bar in the area header, and its
 * results replace the area list's adapter.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.common.PrefInfoLoader;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase.HttpTaskResult;
import com.renvanix.rakuraku.http.HttpTaskBase.OnHttpTaskListener;
import com.renvanix.rakuraku.preference.AddCardRow.OnListClickListener;
import com.renvanix.rakuraku.preference.AddListAdapter;
import com.renvanix.rakuraku.preference.AddListArrayItem;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.CardNameResolver;
import com.renvanix.rakuraku.preference.CardTypeResolver;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.view.CustomDialog;
import com.renvanix.rakuraku.view.SearchKeywordView;
import com.renvanix.rakuraku.view.SearchKeywordView.OnSearchKeywordListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddCard extends ActivityBase {
	
	private static final String TAG = "ActivityAddCard";
	
//State
	private View currentView; //現在操作中のリストビュー。
	/**
	 * Paired with currentView, this decides where the back key and the network error dialog slide
	 * to. It is null whenever the card list is the current view.
	 */
	private View previousView; //前に操作していたリストビュー。

//CheckFlag
	private boolean isAreaListViewGenerated = false;
	/**
	 * Each of these flags records that its list already has a header and a footer attached. Later
	 * visits then only relabel the existing header instead of stacking a second header or footer
	 * onto the same ListView.
	 */
	private boolean isPrefectureListViewGenerated = false;
	private boolean isWardListViewGenerated = false;
	/**
	 * True from the ward request's onStarted until its response has been turned into a list, or
	 * until the request fails or is cancelled. While
	 * it is true, the ward footer's back button does nothing and the back key cancels the request.
	 */
	private boolean isLoadingData = false;
	/**
	 * Set when the region at areaIds[8] is chosen, so the ward list is reached straight from the
	 * area list. Back navigation from the ward list then returns to the area list. The back key
	 * path and onPrefectureSelection for any other region reset it to false.
	 */
	private boolean isSkippingPrefecture = false;
	/**
	 * True from a keyword search's onStarted until its reply arrives. showNetworkErrorDialog
	 * copies it when the dialog opens, so a failed search leaves the list position where it is.
	 */
	private boolean isSearching = false;
	
//Others
	private int width;
	
//ResourceArrays
	private String[] cardIds; // リソースから取得する文字列の集合を格納する。
	private String[] cardNames; // リソースから取得する文字列の集合を格納する。
	/**
	 * Reassigned on every onAreaSelection call. The area click listeners read this field at click
	 * time rather than a copy, so they always see the regions of the latest card type.
	 */
	private String[] areaIds; // リソースから取得する文字列の集合を格納する。
	private String[] areaNames; // リソースから取得する文字列の集合を格納する。
	/**
	 * Index-aligned with prefectureNames and rebuilt by each onPrefectureSelection. The prefecture
	 * click listeners look up ids and names by the same index.
	 */
	private String[] prefectureIds; // リソースから取得する文字列の集合を格納する。
	private String[] prefectureNames; // リソースから取得する文字列の集合を格納する。
	
//ListViews
	private FlickableListView cardListView;
	private FlickableListView areaListView;
	private FlickableListView prefectureListView;
	private FlickableListView wardListView;
	private FlickableListView freewordListView;
	
//ButtonBacks
	private ButtonBack cardListViewButtonBack;
	private ButtonBack areaListViewButtonBack;
	private ButtonBack prefectureListViewButtonBack;
	private ButtonBack wardListViewButtonBack;
	
//Adapter
	private AddListAdapter cardListAdapter;
	private AddListAdapter areaListAdapter;
	private AddListAdapter prefectureListAdapter;
	private AddListAdapter wardListAdapter;
	private AddListAdapter freewordListAdapter;
	
//ListFooterViews
	private View areaListHeaderView;
	/**
	 * Kept so a later onAreaSelection can remove this footer before it inflates and attaches a
	 * fresh one with the same back behaviour.
	 */
	private View areaListFooterView;
	
//Others
	private View loadingFrame;
	/**
	 * Shared holder for the card about to be confirmed. Each click handler overwrites it just
	 * before calling showAlertDialog, so it only reflects the most recent click.
	 */
	private CardItem cardItem;
	private PreferenceDataManager preferenceDataManager;
	/**
	 * Created only by onAreaSelection for RADAR or SATELLITE. The RADAR branch of
	 * onPrefectureSelection reads its radar map, so that branch depends on onAreaSelection having
	 * run for RADAR first.
	 */
	private PrefInfoLoader prefInfoLoader;
	private Context context;
	
	private ArrayList<FlickableListView> listViews; //参照等はlistViewそれぞれだけど配列でまとめられるようにする。
	
	private SearchKeywordView searchKeywordView; //テキスト検索ようのView
	
	/**
	 * The ward, golf, live-camera and keyword calls append a code or a keyword straight onto the
	 * end of one of these base URLs.
	 */
	private static final String LIVECAM_API_URL = "http://service.example/ip/livecam_list_json.cgi?area=";
	private static final String GOLF_API_URL = "http://service.example/rkrk/api_golf_list.cgi?pref=";
	private static final String WARD_API_URL = "http://service.example/smart/api_pref_city.cgi?pref=";
	private static final String FREEWORD_API_URL = "http://service.example/s/pinpoint/search/api.cgi?query=";
	
	/**
	 * Holds the most recent request, whether a ward load or a keyword search. The back key cancels
	 * it only while isLoadingData is true.
	 */
	private HttpGetTask getTask;
	
	/**
	 * Length passed to every slide animation built in animateOrder and animateReverse.
	 */
	private static final int DURATION = 200;
	
	/**
	 * Set once prepairSearchView has built the search header. prepairSearchView itself branches on
	 * whether areaListHeaderView is null, and this flag is what onAreaSelection passes in.
	 */
	private boolean isSearchViewAlreadyGenerated = false;

	/**
	 * Visible only while a ward request is in flight. It starts hidden here and onWardSelection
	 * shows it.
	 */
	private ProgressBar progressBar;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// The anonymous listeners created later use context for dialogs and adapters, so it is set
		// before anything else runs.
		this.context = this;
		// A window feature has to be requested before content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.activity_addcard );
        
        preferenceDataManager = PreferenceDataManager.getInstance();
        loadingFrame = findViewById(R.id.addcard_loading_frame);
        
        progressBar = (ProgressBar)findViewById( R.id.activity_add_list_progress );
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        
        listViews = new ArrayList<FlickableListView>();
        
        // Must run before the visibility calls below, because it is what assigns the list view
        // fields they use.
        prepairListViews();
        // Only the card list starts visible. The other lists are shown one at a time by the slide
        // animations as the user drills down.
        areaListView.setVisibility(View.GONE);
        prefectureListView.setVisibility(View.GONE);
        wardListView.setVisibility(View.GONE);
        freewordListView.setVisibility(View.GONE);
        // Builds the first list and makes cardListView the current view, so the back key finishes
        // the activity from here.
        onCardSelection();
	}
	
	/**
	 * Left empty because this screen has nothing to reload.
	 */
	void doReload(){	
	}
	
	@Override
    protected void finishActivity() {
    }
	
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        // The root's width is only known after layout, and the focus change is a safe point to
        // read it. Until then width is 0, so a slide started earlier would move the views no
        // distance at all.
        if ( hasFocus ) {
        	View layoutRoot = findViewById( R.id.layout_root );
            width = layoutRoot.getWidth();
        }
        // Runs on every focus change, whether focus is gained or lost, and it runs whatever
        // hasFocus is.
        preferenceDataManager.uploadPreferenceData(context, false, false);
    }
    
    /**
     * Looks up the five list views, starts flick detection on each one and records them in
     * listViews in the order card, area, prefecture, ward, freeword.
     */
    private void prepairListViews(){
		cardListView = (FlickableListView)findViewById( R.id.card_listview );
		areaListView = (FlickableListView)findViewById( R.id.area_listview );
		prefectureListView = (FlickableListView)findViewById( R.id.prefecture_listview );
		wardListView = (FlickableListView)findViewById( R.id.ward_listview );
		freewordListView = (FlickableListView)findViewById( R.id.freeword_listview );
		
		// Every flick callback here is empty, so a flick gesture causes no navigation on this
		// screen.
		cardListView.startFlickDetection( new OnFlickListener() {
			@Override
			public void onFlick() {
			}
		});
		areaListView.startFlickDetection( new OnFlickListener() {
			@Override
			public void onFlick() {
			}
		});
		prefectureListView.startFlickDetection( new OnFlickListener() {
			@Override
			public void onFlick() {
			}
		});
		wardListView.startFlickDetection( new OnFlickListener() {
			@Override
			public void onFlick() {
			}
		});
		freewordListView.startFlickDetection( new OnFlickListener() {
			@Override
			public void onFlick() {
			}
		});
		
		listViews.add(cardListView); //0
		listViews.add(areaListView); //1
		listViews.add(prefectureListView); //2
		listViews.add(wardListView); //3
		listViews.add(freewordListView); //4
    }
    
    /**
     * Fills the card-type list from the card_id and cards resource arrays. The two arrays are read
     * as parallel, so the id and the name for row i share index i.
     */
    private void onCardSelection() {
    	cardIds = getResources().getStringArray( R.array.card_id );
    	cardNames = getResources().getStringArray( R.array.cards );
    	
    	// HeaderView をListViewにaddする
    	View view = generateHeaderView(null);
    	// A null card type hides the card name in the header. Passing false makes the header row
    	// unselectable.
    	cardListView.addHeaderView( view, null, false );
    	
    	// FooterView を ListViewに add する
		LayoutInflater layoutInflater =
        (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	// The footer's back button on the first list closes the whole activity.
    	View footerView = layoutInflater.inflate(R.layout.addcard_footer, null);
    	cardListViewButtonBack = (ButtonBack)footerView.findViewById( R.id.addlist_footer_button );
    	cardListViewButtonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick( View arg0 ) {
                Log.d(TAG, "onCardSelection:onClick called");
                finish();
            }
        });
    	cardListView.addFooterView(footerView);
    	
    	
    	
    	int num = cardNames.length;
    	List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
    	
    	boolean ttqSelected;

    	
    	// Only TSUNAMI, QUAKE and WXCHART are whole-country cards, and each is flagged once any
    	// card of that type is saved. The other types pick a place later, so their rows are never
    	// flagged at this level.
    	for( int i = 0; i < num; i++) {
    		ttqSelected = false;
    		    		
    		Log.d( TAG, cardIds[i] );
    		if(cardIds[i].equals("TSUNAMI") 
        			|| cardIds[i].equals("QUAKE")
        			|| cardIds[i].equals("WXCHART")){
    			ttqSelected = isItemAlreadySelected(CardTypeResolver.getCardTypeFromInternalCardName(cardIds[i]),"");
    		}

    		objects.add( new AddListArrayItem( i, num, cardNames[i], cardIds[i], ttqSelected ));
    	}
    	
    	// The listener is keyed by the row id from cardIds. Location-based types go on to the area
    	// list, and the three single-instance types go straight to the confirmation dialog.
    	cardListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
    			new OnListClickListener(){
    		   	public void onClicked(String label, String id) {
    		   		// Adding is blocked only when more than 50 cards are saved. With exactly 50
    		   		// saved the check is 50 > 50, which is false, so a 51st card can still be
    		   		// added.
    		   		if(preferenceDataManager.getPreferenceList(context).size()>50){
    		   			showCardFullErrorDialog();
    		   			return;
    		   		}
    		   		if(id.equals("OBS")){
    		    		// onAreaSelection builds the area adapter first, and only then does
    		    		// animateOrder slide the filled area list in over the card list.
    		    		onAreaSelection(CardType.OBS);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals( "FCST_10M" ) ){
    		    		onAreaSelection(CardType.FCST_10M);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals( "FCST" )){
    		    		onAreaSelection(CardType.FCST);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("FCST_WEEKLY")){
    		    		onAreaSelection(CardType.FCST_WEEKLY);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("LIVECAM")){
    		    		onAreaSelection(CardType.LIVECAM);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("RADAR")){
    		    		onAreaSelection(CardType.RADAR);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("SATELLITE")){
    		    		onAreaSelection(CardType.SATELLITE);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("GOLF")){
    		    		onAreaSelection(CardType.GOLF);
    		    		animateOrder(cardListView,areaListView);
    		    		currentView = areaListView;
    		    		previousView = cardListView;
    		    	}else if(id.equals("WXCHART")){
    		    		// A single-instance card that is already saved is silently ignored.
    		    		// Otherwise a CardItem with GPS off is built and confirmed with a null
    		    		// view, which makes showAlertDialog rebuild the card list instead of
    		    		// sliding anywhere.
    		    		if(!isItemAlreadySelected(CardType.WXCHART,"")){
    		    			cardItem = new CardItem();
    		    			cardItem.setCardType(CardType.WXCHART);
    		    			cardItem.setUseGPS(false);
    		    			cardItem.setAreaName("現在地");
    		    			cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(CardType.WXCHART,"現在地"));
    		    			showAlertDialog(context,cardItem,null);
    		    		}
    		    	}else if(id.equals("QUAKE")){
    		    		if(!isItemAlreadySelected(CardType.QUAKE,"")){
    		    			cardItem = new CardItem();
    		    			cardItem.setCardType(CardType.QUAKE);
    		    			cardItem.setUseGPS(false);
    		    			cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation(CardType.QUAKE,"現在地") );
    		    			showAlertDialog(context,cardItem,null);
    		    		}
    		    	}else if(id.equals("TSUNAMI")){
    		    		if(!isItemAlreadySelected(CardType.TSUNAMI, "")){
    		    			cardItem = new CardItem();
    		    			cardItem.setCardType(CardType.TSUNAMI);
    		    			cardItem.setUseGPS(false);
    		    			cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(CardType.TSUNAMI,"現在地"));
    		    			cardItem.setAreaName("現在地");
    		    			showAlertDialog(context,cardItem,null);
    		    		}
    		    	}
    		   	}
    		}
    	);
    	
    	cardListView.setAdapter(cardListAdapter);
    	
    	//ハードウェアBackキー制御用
    	currentView = cardListView;
    }
    
    /**
     * Fills the area list for the chosen card type, attaches or refreshes its header and footer,
     * and installs a click listener chosen by type. It ends with area as the current view and the
     * card list as the previous one.
     */
    @SuppressWarnings("unchecked")
	public void onAreaSelection( final CardType cardType ) {	
    	// Regions for RADAR and SATELLITE come from PrefInfoLoader. Every other type uses the
    	// fixed areaid_zenkoku and areaname_zenkoku resource arrays.
    	if(cardType.equals(CardType.RADAR) || cardType.equals(CardType.SATELLITE)){
    		ArrayList<PrefInfo> prefArray = new ArrayList<PrefInfo>();
    		
    		prefInfoLoader = new PrefInfoLoader(this);
    		if(cardType.equals(CardType.RADAR)){
    			prefArray = prefInfoLoader.getPrefArrayRadar();
    			for(int i = 0; i < prefArray.size() ; i++){
    				// Drops the entry whose id is KANTO2 from the radar list, so it is not offered
    				// as a region.
    				if(prefArray.get(i).getId().equals("KANTO2")){
    					prefArray.remove(i);
    				}
    			}
    		}else{
    			prefArray = prefInfoLoader.getPrefArraySatellite();
    		}
    	
    		int num = prefArray.size();
    		
    		List<PrefInfo> areaList = new ArrayList<PrefInfo>();
			for(int i = 0; i < num ; i++){
				// Keeps only entries whose parent is JAPAN, which are the top level. Their
				// subsidiaries are listed later by onPrefectureSelection.
				if(prefArray.get(i).getParent().equals("JAPAN")){
					areaList.add(prefArray.get(i));
				}
			}
			
			num = areaList.size();
    		
    		// The filtered list is copied into the two parallel arrays that the click listeners
    		// index into.
    		areaIds  = new String[ num ];
        	areaNames = new String[ num ];
        	
    		for(int i = 0; i < num ; i++){
    			areaIds[i] = areaList.get(i).getId();
    			areaNames[i] = areaList.get(i).getTitle();
    		}
    		
    	}else{
	    	areaIds  = getResources().getStringArray( R.array.areaid_zenkoku );
	    	areaNames = getResources().getStringArray( R.array.areaname_zenkoku );
    	}
    	
    	// HeaderView をListViewにaddする
    	if(!isAreaListViewGenerated){
    		if (cardType.equals(CardType.FCST) || cardType.equals(CardType.FCST_10M) 
    				|| cardType.equals(CardType.OBS) 
    				|| cardType.equals(CardType.FCST_WEEKLY)){
    			prepairSearchView(cardType, false);
    		}else{
    			areaListHeaderView = generateHeaderViewWithSearchBar(cardType, false);
    	    	areaListView.addHeaderView( areaListHeaderView, null, false );
    	    	Log.d(TAG,"areaListView.addHeaderView() called");
    		}
    		
    		 // FooterView を ListViewに add する
    		LayoutInflater layoutInflater =
            (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	areaListFooterView = layoutInflater.inflate(R.layout.addcard_footer, null);
        	areaListViewButtonBack = (ButtonBack)areaListFooterView.findViewById( R.id.addlist_footer_button );
        	areaListViewButtonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick( View arg0 ) {   
                    Log.d(TAG, "onAreaSelection:onClick called");
                    animateReverse(areaListView,cardListView);
                    currentView = cardListView;
            		previousView = null;
                }
            });
        	areaListView.addFooterView(areaListFooterView);
        	isAreaListViewGenerated = true;
    	} else {
    		// On later visits the existing header is kept. The old footer is removed and a newly
    		// inflated one is attached, so only one back button remains.
    		areaListView.removeFooterView(areaListFooterView);
    		
    		// テキストフィールドの取り扱い。
    		
    		if (cardType.equals(CardType.FCST) || cardType.equals(CardType.FCST_10M) 
    				|| cardType.equals(CardType.OBS) 
    				|| cardType.equals(CardType.FCST_WEEKLY)){
    			prepairSearchView(cardType, isSearchViewAlreadyGenerated);
    		}else{
    			// For types without search, the shared header is relabelled and its search bar is
    			// hidden again, in case an earlier FCST-group visit had shown it.
    			TextView cardName = (TextView)areaListView.findViewById( R.id.addcard_header_cardname );
    			cardName.setText( CardNameResolver.getActualCardName(cardType) );
    			areaListHeaderView.findViewById( R.id.addcard_header_search ).setVisibility( View.GONE );
    		}
    		
    		LayoutInflater layoutInflater =
            (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        	areaListFooterView = layoutInflater.inflate(R.layout.addcard_footer, null);
        	areaListViewButtonBack = (ButtonBack)areaListFooterView.findViewById( R.id.addlist_footer_button );
        	areaListViewButtonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick( View arg0 ) {
                    Log.d(TAG, "onAreaSelection:onClick called");
                    animateReverse(areaListView,cardListView);
                    currentView = cardListView;
            		previousView = null;
                }
            });
        	areaListView.addFooterView(areaListFooterView);
        	isAreaListViewGenerated = true;
    	}
    	
    	int num = areaNames.length;
    	List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
    	
    	// These six types get a leading current-location row with the id CurrentArea. It is
    	// flagged by asking isItemAlreadySelected about the current-location label.
    	if(cardType.equals(CardType.FCST) 
    			|| cardType.equals(CardType.OBS) 
    			|| cardType.equals(CardType.FCST_10M) 
    			|| cardType.equals(CardType.FCST_WEEKLY)
    			|| cardType.equals(CardType.RADAR)
    			|| cardType.equals(CardType.SATELLITE) ){
    		boolean currentAreaSelected = false;
    		currentAreaSelected = isItemAlreadySelected(cardType,"現在地");
    		objects.add(new AddListArrayItem(4,"現在地","CurrentArea",currentAreaSelected));
    	}
    	
    	boolean ttqSelected;
    	

    	
    	// Regions of every type except SATELLITE are never flagged, because the saved card sits
    	// one or two levels deeper. Satellite regions are the final choice, so they are checked by
    	// area code.
    	if(!cardType.equals(CardType.SATELLITE)){
    		for( int i = 0; i < num; i++) {
	    		ttqSelected = false;
	    		    		
				objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], false ));
	    	}
    	}else{
    		for( int i = 0; i < num; i++) {
	    		ttqSelected = false;
	    		    		
				ttqSelected = isItemAlreadySelected(cardType, areaIds[i]);
				objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], ttqSelected ));
	    	}
    	}
    	
		// The listener depends on the card type. For these six types a region opens its sub-list,
		// the id OKINAWA slides straight to the ward list, and CurrentArea confirms a GPS-based
		// card.
		if(cardType == CardType.OBS 
				|| cardType == CardType.FCST_10M 
				|| cardType == CardType.FCST 
				|| cardType == CardType.FCST_WEEKLY
				|| cardType == CardType.LIVECAM
				|| cardType == CardType.GOLF){
	    	areaListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
	    			new OnListClickListener(){
	    		   	public void onClicked(String label, String id) {
    		   			int num = areaIds.length;
    		   			for(int i = 0; i < num ; i++){
    		   				if(id.equals(areaIds[i])){
    		   					// onPrefectureSelection runs before the slide, so the target list
    		   					// already has its adapter when it appears. For areaIds[8] that
    		   					// call starts a ward request itself.
    		   					onPrefectureSelection( areaIds[i], cardType );
    		   					// 沖縄だけは例外対応。
    		   					if(areaIds[i].equals("OKINAWA")){
    		   						animateOrder(areaListView,wardListView);
			   						currentView = wardListView;
			   						previousView = areaListView;
    		   					}else{
    		   						animateOrder(areaListView,prefectureListView);
    		   						currentView = prefectureListView;
    		   						previousView = areaListView;
    		   					}
    		   				}
    		   			}
    		   			
	    		   		if(id.equals("CurrentArea")){
	    		   			CardItem item = new CardItem();
		    				item.setCardType(cardType);
		    				item.setUseGPS(true);
		    				item.setAreaName("現在地"); //あえて現在地と入れる。
		    				item.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));
	    					showAlertDialog(context,item,areaListView);
		    			}
	    		   	}
	    		}
	    	);
		}else if(cardType == CardType.RADAR){
			areaListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
	    			new OnListClickListener(){
	    		   	public void onClicked(String label, String id) {
	    		   		
	    		   		Log.d(TAG,"selectLabel:" + label + " id:" + id);
	    		   		if(id.equals("CurrentArea")){
	    		   			cardItem = new CardItem();
		    				cardItem.setCardType(cardType);
		    				cardItem.setUseGPS(true);
		    				cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));
		    				cardItem.setAreaName("現在地"); 
		    				cardItem.setAreaCode(id);
	    					showAlertDialog(context,cardItem,areaListView);
		    			}
	    		   		
	    		   		
	    		   		int num = areaIds.length;
    		   			for(int i = 0; i < num ; i++){
    		   				if(id.equals(areaIds[i])){
    		   					onPrefectureSelection( areaIds[i], cardType );
		   						animateOrder(areaListView,prefectureListView);
		   						currentView = prefectureListView;
		   						previousView = areaListView;
    		   				}
    		   			}
	    		   		
	    		   	}
	    		}
	    	);
			
		}else if(cardType == CardType.SATELLITE){
			areaListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
	    			new OnListClickListener(){
	    		   	public void onClicked(String label, String id) {
	    		   		int num = areaIds.length;
	    		   		for(int i = 0; i < num ; i++){
	    		   			if(id.equals(areaIds[i])){
		    		   			cardItem = new CardItem();
			    				cardItem.setCardType(cardType);
			    				cardItem.setUseGPS(false);
			    				cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, areaNames[i]));
			    				cardItem.setAreaName(areaNames[i]);
			    				cardItem.setAreaCode(areaIds[i]);
	    		   			}else if(id.equals("CurrentArea")){
		    		   			cardItem = new CardItem();
			    				cardItem.setCardType(cardType);
			    				cardItem.setUseGPS(true);
			    				cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));
			    				cardItem.setAreaName("現在地"); //あえて現在地と入れる。
			    				cardItem.setAreaCode(id);
	    		   			}
    		   			}
	    		   		showAlertDialog(context,cardItem,areaListView);
	    		   	}
	    		}
	    	);
				
			
		}else if(cardType == CardType.LIVECAM){
			
		}
		
    	// Headers and footers were attached above before this call. Older Android versions need
    	// addHeaderView and addFooterView to come before setAdapter.
    	areaListView.setAdapter(areaListAdapter);
    	//ハードウェアBackキー制御用
    	currentView = areaListView;
    	previousView = cardListView;
    }
    
    /**
     * Fills the second-level list for the region currentName. RADAR reads its subsidiaries from
     * PrefInfoLoader, other types pick resource arrays by comparing against areaIds, and
     * areaIds[8] jumps straight to the ward request.
     */
    @SuppressWarnings("unchecked")
	public void onPrefectureSelection( final String currentName, final CardType cardType ) {
    	// Reset first so that any region other than areaIds[8] leads back through the prefecture
    	// list. The areaIds[8] branch below sets it again.
    	isSkippingPrefecture = false;
    	
    	if(cardType.equals(CardType.RADAR)){
    		HashMap<String,PrefInfo> prefMap = prefInfoLoader.getPrefHashRadar();
    		// The map lookup expects currentName to be a top-level radar id, the same kind of id
    		// onAreaSelection put into areaIds for RADAR.
    		ArrayList<String> subsidiaries = prefMap.get(currentName).getSubsidiaries();
       		int num = subsidiaries.size();
       		
    		prefectureIds  = new String[ num ];
        	prefectureNames = new String[ num ];
        	
    		for(int i = 0; i < num ; i++){
    			prefectureIds[i] = subsidiaries.get(i);
    			prefectureNames[i] = prefMap.get(subsidiaries.get(i)).getTitle();
    		}
    	} else if(currentName.equals(areaIds[0]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_hokkaido );
    		prefectureNames = getResources().getStringArray( R.array.areaname_hokkaido );
    	}else if(currentName.equals(areaIds[1]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_tohoku );
    		prefectureNames = getResources().getStringArray( R.array.areaname_tohoku );
    	}else if(currentName.equals(areaIds[2]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_kanto );
    		prefectureNames = getResources().getStringArray( R.array.areaname_kanto );
    	}else if(currentName.equals(areaIds[3]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_chubu );
    		prefectureNames = getResources().getStringArray( R.array.areaname_chubu );
    	}else if(currentName.equals(areaIds[4]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_kinki );
    		prefectureNames = getResources().getStringArray( R.array.areaname_kinki );
    	}else if(currentName.equals(areaIds[5]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_chugoku );
    		prefectureNames = getResources().getStringArray( R.array.areaname_chugoku );
    	}else if(currentName.equals(areaIds[6]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_shikoku );
    		prefectureNames = getResources().getStringArray( R.array.areaname_shikoku );
    	}else if(currentName.equals(areaIds[7]))
    	{
    		prefectureIds  = getResources().getStringArray( R.array.areaid_kyushu );
    		prefectureNames = getResources().getStringArray( R.array.areaname_kyushu );
    	}else if(currentName.equals(areaIds[8]))
    	{
    		// This region has no second-level list. The ward request starts directly, the
    		// prefecture list is hidden, and the early return skips building a prefecture adapter.
    		isSkippingPrefecture = true;
    		onWardSelection(areaIds[8], cardType);
    		prefectureListView.setVisibility(View.GONE);
			
			currentView = wardListView;
			previousView = areaListView;
			
			return;
    	}
    	
    	
    	// HeaderView をListViewにaddする
    	if(!isPrefectureListViewGenerated){
    		View header = generateHeaderView(cardType);
	    	prefectureListView.addHeaderView( header, null, false );
	    	
	    	// FooterView を ListViewに add する
			LayoutInflater layoutInflater =
	        (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    	View footerView = layoutInflater.inflate(R.layout.addcard_footer, null);
	    	prefectureListViewButtonBack = (ButtonBack)footerView.findViewById( R.id.addlist_footer_button );
	    	prefectureListViewButtonBack.setOnClickListener(new View.OnClickListener() {
	            public void onClick( View arg0 ) {
	                Log.d(TAG, "onPrefectureSelection: onClick called");
	                animateReverse(prefectureListView,areaListView);
	                currentView = areaListView;
	                previousView = cardListView;
	            }
	        });
	    	prefectureListView.addFooterView(footerView);
	    	isPrefectureListViewGenerated = true;
    	} else {
    		TextView cardName = (TextView)prefectureListView.findViewById( R.id.addcard_header_cardname );
			cardName.setText( CardNameResolver.getActualCardName(cardType) );
    	}
    	
    	int num = prefectureNames.length;
    	List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
    	
    	boolean ttqSelected;
    	
    	// RADAR sub-regions are the final choice, so they are flagged by area code. Rows for other
    	// types are left unflagged because a ward is still to be chosen.
    	if(cardType.equals(CardType.RADAR)){
    		for( int i = 0; i < num; i++) {
    			ttqSelected = false;
	    		
    			ttqSelected = isItemAlreadySelected(cardType, prefectureIds[i]);
	    		    		
				objects.add( new AddListArrayItem( i, num, prefectureNames[i], prefectureIds[i], ttqSelected ));
	    	}
    	}else{
    		for( int i = 0; i < num; i++) {
	    		    		
				objects.add( new AddListArrayItem( i, num, prefectureNames[i], prefectureIds[i], false ));
	    	}
    	}
    		
    	if(cardType.equals(CardType.RADAR)){
    		prefectureListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
        			new OnListClickListener() {
        		   	// For RADAR a click confirms a card whose area name and code come from the
        		   	// same index as the clicked row. Saying yes slides back from the prefecture
        		   	// list.
        		   	public void onClicked(String label,String id) {
        		   		int num = prefectureNames.length;
        	   			for(int i = 0; i < num ; i++){
        	   				if(id.equals(prefectureIds[i])){
        	   					cardItem = new CardItem();
        	   					cardItem.setCardType(cardType);
        	   					cardItem.setUseGPS(false);
        	   					cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation(cardType,prefectureNames[i]) );
        	   					cardItem.setAreaName(prefectureNames[i]);
        	   					cardItem.setAreaCode(prefectureIds[i]);
    							showAlertDialog(context,cardItem,prefectureListView);
    		   				}
        	   			}
        		   	}
        		}
        	);
    	}else{
        	prefectureListAdapter = new AddListAdapter( this, R.layout.addcard_row,objects,
        			new OnListClickListener(){
        		   	public void onClicked(String label, String id) {
        		   		int num = prefectureNames.length;
        		   		for(int i = 0; i < num ; i++){
        		   			Log.d(TAG,prefectureIds[i] + ":" + id);
        		   			if(id.equals(prefectureIds[i])){
        		   				// No slide is started here. The ward request's onStarted callback
        		   				// slides from the prefecture list to the ward list.
        		   				onWardSelection(prefectureIds[i],cardType);
        		   			}
        		   		}
        		   	}
        		}
        	);
    	}
    	prefectureListView.setAdapter(prefectureListAdapter);
    	//ハードウェアBackキー制御用
    	currentView = prefectureListView;
    	previousView = areaListView;
    }
    
    /**
     * Loads the ward or point list for currentCode over HTTP and fills wardListView from the
     * reply. The list stays hidden with a progress bar until onFinished has set its adapter.
     */
    @SuppressWarnings("unchecked")
	public void onWardSelection( final String currentCode, final CardType cardType ) {
		// The old task reference is dropped before a new one is made, so a back-key cancel always
		// targets this latest request.
		getTask = null;
		
		wardListView.setVisibility(View.GONE);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		
		Log.d(TAG, "onWardSelection() called");
		
		// getTaskをnullにして、再び作り直す。
		getTask = new HttpGetTask( this, new OnHttpTaskListener() {			
			@Override
			public void onStarted() {
				isLoadingData = true;
				
				// The slide starts from whichever list the user came from. That is the area list
				// when this region skipped the prefecture level, and the prefecture list
				// otherwise.
				if(isSkippingPrefecture){
					animateOrder(areaListView,wardListView);
					currentView = wardListView;
					previousView = areaListView;
				}else{
					animateOrder(prefectureListView,wardListView);
					currentView = wardListView;
					previousView = prefectureListView;
				}
			}
			
			@Override
			public void onFinished( HttpTaskResult result, String str ) {
				Log.d(TAG,"onWardSelection().getTask.onFinished() called");
				
				// The JSON shape differs by type. LIVECAM sends an object whose camera_list holds
				// pno and place. GOLF sends an array of lat, lon, point_name and point_id, and
				// other types send citycode, cityname, lat and lon. On a JSONException the items
				// parsed before the error are still kept.
				if ( result == HttpTaskResult.RES_OK && str != null ) {
					
					final List<CardItem> objects = new ArrayList<CardItem>();
					
					
					if(cardType.equals(CardType.LIVECAM)){
						JSONObject all;
						try {
							all = new JSONObject(str);
							Log.d(TAG,all.getString("camera_list"));
							JSONArray jsonArray = all.getJSONArray("camera_list");
							
							int num = jsonArray.length();

				    		for( int i = 0; i < num; i++) {
					    		CardItem item = new CardItem();
					    		JSONObject obj = jsonArray.getJSONObject(i);
					    		item.setAreaCode(obj.getString("pno"));
					    		item.setAreaName(obj.getString("place"));
								objects.add( item );
					    	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(cardType.equals(CardType.GOLF)){
						try {
							JSONArray jsonArray = new JSONArray(str);
							
							int num = jsonArray.length();

				    		for( int i = 0; i < num; i++) {
					    		CardItem item = new CardItem();
					    		JSONObject obj = jsonArray.getJSONObject(i);
					    		item.setLatitude(obj.getString("lat"));
					    		item.setLongitude(obj.getString("lon"));
					    		item.setAreaName(obj.getString("point_name"));
					    		// point_id is read as an int and turned into a string so it can be
					    		// compared with the clicked row's string id.
					    		item.setAreaCode(String.valueOf(obj.getInt("point_id")));
								objects.add( item );
					    	}
				    	} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							JSONArray jsonArray = new JSONArray(str);
							
							int num = jsonArray.length();

				    		for( int i = 0; i < num; i++) {
					    		CardItem item = new CardItem();
					    		JSONObject obj = jsonArray.getJSONObject(i);
					    		item.setAreaCode(obj.getString("citycode"));
					    		item.setAreaName(obj.getString("cityname"));
					    		item.setLatitude(obj.getString("lat"));
					    		item.setLongitude(obj.getString("lon"));
								objects.add( item );
					    	}
				    	} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// HeaderView をListViewにaddする
					if(!isWardListViewGenerated){
						View header = generateHeaderView(cardType);
				    	wardListView.addHeaderView( header, null, false );

				    	// FooterView を ListViewに add する

						LayoutInflater layoutInflater =
				        (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				    	View footerView = layoutInflater.inflate(R.layout.addcard_footer, null);

				    	wardListViewButtonBack = (ButtonBack)footerView.findViewById( R.id.addlist_footer_button );
				    	wardListViewButtonBack.setOnClickListener(new View.OnClickListener() {
				            public void onClick( View arg0 ) {
				            	if(!isLoadingData){
				            		if(isSkippingPrefecture){
				                		animateReverse(wardListView,areaListView);
				                		currentView = areaListView;
				                		previousView = cardListView;
				                	}else{
				                		animateReverse(wardListView,prefectureListView);
				                		currentView = prefectureListView;
				                		previousView = areaListView;
				                	}
				            	}
				            }
				        });
				    	wardListView.addFooterView(footerView);
				    	isWardListViewGenerated = true;
					} else {
						TextView cardName = (TextView)wardListView.findViewById( R.id.addcard_header_cardname );
		    			cardName.setText( CardNameResolver.getActualCardName(cardType) );
					}
		    		
					int num = objects.size();
					
			    	List<AddListArrayItem> array = new ArrayList<AddListArrayItem>(); 
			    	// LIVECAM rows are flagged by camera code. Every other type is flagged by a
			    	// coordinate string: for example lat 35.6 and lon 139.7 become 35.6,139.7,
			    	// which isItemAlreadySelected splits on the comma.
			    	if(cardType.equals(CardType.LIVECAM)){
			    		boolean ttqSelected;
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		ttqSelected = isItemAlreadySelected(cardType, objects.get(i).getAreaCode());
					    		
				    		array.add( new AddListArrayItem( i, num, objects.get(i).getAreaName(), objects.get(i).getAreaCode() ,ttqSelected));
				    	}
			    	}else{
			    		boolean ttqSelected;
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		
				    		String value = objects.get(i).getLatitude() +  "," + objects.get(i).getLongitude();
				    		ttqSelected = isItemAlreadySelected(cardType, value);
					    		
				    		array.add( new AddListArrayItem( i, num, objects.get(i).getAreaName(), objects.get(i).getAreaCode() ,ttqSelected));
				    	}
			    	}
			    	
					// A click reuses the parsed CardItem, which already holds code, name and
					// coordinates, then adds type and title. Every entry whose code matches the
					// clicked id opens its own dialog.
					wardListAdapter =
						new AddListAdapter( context, R.layout.addcard_row, array, new OnListClickListener(){
			        		   	public void onClicked(String label, String id) {
			        		   			int num = objects.size();
			        	   				for(int i = 0; i < num ; i++){
			        	   				if(id.equals(objects.get(i).getAreaCode())){
			        	   					cardItem = objects.get(i);
			        	   					cardItem.setCardType(cardType);
			        	   					cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation( cardType,objects.get(i).getAreaName() ) );
				    					
			        	   					showAlertDialog(context,cardItem,wardListView);
			    		   				}
			        	   			}
    		   			}
					});
							
					// The adapter is set before the list becomes visible. animateOrder never makes
					// the ward list visible, so the list first appears here, already filled.
					progressBar.setVisibility(ProgressBar.GONE);
		    		wardListView.setAdapter( wardListAdapter );
		    		wardListView.setVisibility(ListView.VISIBLE);
					
		    		isLoadingData = false;
		    		
				}else{
					Log.d(TAG,"ResultNotOK");
					Log.d(TAG,"result:" + str + " resultCode:" + result);
					progressBar.setVisibility(ProgressBar.GONE);
					isLoadingData = false;
					showNetworkErrorDialog(context);
				}
			}
		});
		
		// The view state is also set here, so it is already correct for the back key before
		// onStarted runs.
		if(isSkippingPrefecture){
			currentView = wardListView;
			previousView = areaListView;
		}else{
			currentView = wardListView;
			previousView = prefectureListView;
		}
		
		Log.d(TAG,WARD_API_URL + currentCode);
		// LIVECAM codes are lowercased before they go into the URL. GOLF and ward codes are sent
		// unchanged.
		if(cardType.equals(CardType.LIVECAM)){
			getTask.execute(LIVECAM_API_URL + currentCode.toLowerCase());
			Log.d(TAG,"Executing getTask():" + LIVECAM_API_URL + currentCode.toLowerCase());
		}else if(cardType.equals(CardType.GOLF)){
			getTask.execute(GOLF_API_URL + currentCode);
			Log.d(TAG,"Executing getTask():" + GOLF_API_URL + currentCode);
		}else{
			getTask.execute(WARD_API_URL + currentCode);
			Log.d(TAG,"Executing getTask():" + WARD_API_URL + currentCode);
		}
    	
    }
    
    /**
     * Asks whether to add cardItem. Yes stores it and then either slides from view back to the
     * card list, or, when view is null and the card is single-instance, rebuilds the card list so
     * the new card shows as flagged. No does nothing.
     */
    public void showAlertDialog(final Context context,final CardItem cardItem,final View view) {
    	final String title = cardItem.getTitle();
        CustomDialog dialog = new CustomDialog(ActivityAddCard.this);
        dialog.setTitle( "カードの追加" );
        dialog.setMessage( title + "を追加しますか？" );
        dialog.setPositiveButton("はい",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {					
				// The card is saved before any navigation, so the flags recomputed below already
				// see it.
				preferenceDataManager.addCard(context, cardItem);
				if(view!=null){
					animateReverse(view,cardListView);
					currentView = cardListView;
					previousView = null;
				}else if(cardItem.getCardType().equals(CardType.QUAKE)
						||cardItem.getCardType().equals(CardType.TSUNAMI)
						||cardItem.getCardType().equals(CardType.WXCHART)){
					//同一カードの複数選択制御用。
					List<AddListArrayItem> tq = new ArrayList<AddListArrayItem>();
					boolean ttqSelected;
					int num = cardNames.length;
					for( int i = 0; i < num; i++) {
						ttqSelected = false;
						    		
						Log.d( TAG, cardIds[i] );
						if(cardIds[i].equals("TSUNAMI") 
								|| cardIds[i].equals("QUAKE")
								|| cardIds[i].equals("WXCHART")){
							ttqSelected = isItemAlreadySelected(CardTypeResolver.getCardTypeFromInternalCardName(cardIds[i]),"");
						}
							    		
						tq.add( new AddListArrayItem( i, num, cardNames[i], cardIds[i], ttqSelected ));
					}
					// The old adapter is cleared and replaced by one built from freshly flagged
					// rows, with the same dispatch as in onCardSelection.
					cardListAdapter.clear();
					cardListAdapter = null;
					cardListAdapter = new AddListAdapter( context, R.layout.addcard_row,tq,
							new OnListClickListener(){
						// This listener has its own cardItem field, so the single-instance
						// branches below write this field rather than the activity's.
						CardItem cardItem;

						   	public void onClicked(String label, String id) {
						   		if(preferenceDataManager.getPreferenceList(context).size()>50){
						   			showCardFullErrorDialog();
						   			return;
						   		}
						   		if(id.equals("OBS")){
						    		onAreaSelection(CardType.OBS);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals( "FCST_10M" ) ){
						    		onAreaSelection(CardType.FCST_10M);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals( "FCST" )){
						    		onAreaSelection(CardType.FCST);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("FCST_WEEKLY")){
						    		onAreaSelection(CardType.FCST_WEEKLY);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("LIVECAM")){
						    		onAreaSelection(CardType.LIVECAM);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("RADAR")){
						    		onAreaSelection(CardType.RADAR);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("SATELLITE")){
						    		onAreaSelection(CardType.SATELLITE);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("GOLF")){
						    		onAreaSelection(CardType.GOLF);
						    		animateOrder(cardListView,areaListView);
						    		currentView = areaListView;
						    		previousView = cardListView;
						    	}else if(id.equals("WXCHART")){
						    		if(!isItemAlreadySelected(CardType.WXCHART,"")){
						    			cardItem = new CardItem();
						    			cardItem.setCardType(CardType.WXCHART);
						    			cardItem.setUseGPS(false);
						    			cardItem.setAreaName("現在地");
						    			cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation(CardType.WXCHART,"現在地") );
						    			showAlertDialog(context,cardItem,null);
						    		}
						    	}else if(id.equals("QUAKE")){
						    		if(!isItemAlreadySelected(CardType.QUAKE,"")){
						    			cardItem = new CardItem();
						    			cardItem.setCardType(CardType.QUAKE);
						    			cardItem.setUseGPS(false);
						    			cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation(CardType.QUAKE,"現在地") );
						    			showAlertDialog(context,cardItem,null);
						    		}
						    	}else if(id.equals("TSUNAMI")){
						    		if(!isItemAlreadySelected(CardType.TSUNAMI,"")){
						    			cardItem = new CardItem();
						    			cardItem.setCardType(CardType.TSUNAMI);
						    			cardItem.setUseGPS(false);
						    			cardItem.setTitle( CardNameResolver.getActualCardNameWithLocation(CardType.TSUNAMI,"現在地") );
						    			cardItem.setAreaName("現在地");
						    			showAlertDialog(context,cardItem,null);
						    		}
						    	}
						   	}
						}
					);
					
					cardListView.setAdapter(cardListAdapter);
				}
			}
		});
        dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        
        dialog.show();
    }
    
    /**
     * Shown when more than 50 cards are saved. Its only button just closes the dialog.
     */
    public void showCardFullErrorDialog(){
    	CustomDialog dialog = new CustomDialog(ActivityAddCard.this);
        dialog.setTitle( "エラー" );
        dialog.setMessage( "カードの上限に達しました。既に追加されているカードを削除してから新しいカードを追加して下さい。" );
        dialog.setPositiveButton("はい",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        
        dialog.show();
    }
    
    /**
     * Shows a retry message. Unless a keyword search was in flight when it was shown, OK slides currentView back to
     * previousView and moves both one level up. The loading frame is hidden in every case.
     */
    public void showNetworkErrorDialog(final Context context){
    	CustomDialog dialog = new CustomDialog(ActivityAddCard.this);
        dialog.setTitle( "エラー" );
        dialog.setMessage( "通信状況の良い場所でもう一度お試しください" );
        // The flag is copied now because the search failure path clears isSearching right after it
        // opens this dialog. Reading the field at click time would then report false.
        final boolean wasSearching = isSearching;
        dialog.setPositiveButton("はい",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				if(!wasSearching){
					animateReverse(currentView,previousView);
				
					// After the slide, both views move one level up. For example, from the ward
					// list with isSkippingPrefecture set, current becomes the area list and
					// previous becomes the card list.
					if(currentView == wardListView){
						if(isSkippingPrefecture){
							currentView = areaListView;
							previousView = cardListView;
						}else{
							currentView = prefectureListView;
							previousView = areaListView;
						}
					}else if(currentView == prefectureListView){
						currentView = areaListView;
						previousView = cardListView;
					}else if(currentView == areaListView){
						currentView = cardListView;
						previousView = null;
					}
				}
				loadingFrame.setVisibility(View.GONE);
			}
		});
        dialog.show();
    }
    
    /**
     * Forward slide. erase is animated from 0 to -width and hidden when its animation ends, while
     * show comes in from width to 0.
     */
    private void animateOrder(final View erase,View show){
    	
    	erase.startAnimation(
                new ModTranslateAnim( 0, -width, 0, 0, 0, DURATION, new ModAnimListener() {
                    public void onAnimationEnd( Animation animation ) {
                        erase.setVisibility( View.GONE );
                    }
                } )
            );
    	// The ward list is left in its current visibility so it can stay hidden until its data
    	// arrives. onWardSelection's onFinished makes it visible.
    	if(show != wardListView) show.setVisibility( View.VISIBLE );
    	show.startAnimation(
                new ModTranslateAnim( width, 0, 0, 0, 0, DURATION )
            );
    }
    
    /**
     * Backward slide, mirroring animateOrder with the signs swapped. Unlike animateOrder it always
     * makes show visible, the ward list included.
     */
    private void animateReverse(final View erase,View show){
    	
    	erase.startAnimation(
                new ModTranslateAnim( 0, width, 0, 0, 0, DURATION, new ModAnimListener() {
                    public void onAnimationEnd( Animation animation ) {
                        erase.setVisibility( View.GONE );
                    }
                } )
            );
    	show.setVisibility( View.VISIBLE );
    	show.startAnimation(
                new ModTranslateAnim( -width, 0, 0, 0, 0, DURATION )
            );
    }
    
    private View generateHeaderView(CardType cardType){
    	LayoutInflater layoutInflater =
        (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	View header = layoutInflater.inflate(R.layout.addcard_header, null);
    	// The card list passes null, which hides the name. Every other list shows the card type's
    	// display name.
    	if(cardType != null){
	    	TextView cardName = (TextView)header.findViewById( R.id.addcard_header_cardname );
			cardName.setText( CardNameResolver.getActualCardName(cardType) );
    	}else{
    		header.findViewById( R.id.addcard_header_cardname ).setVisibility( View.GONE );
    	}
    	
    	return header;
    }
    
    /**
     * Inflates the search-capable header with the card name set. Its search bar is shown or hidden
     * according to isSearchBarVisible.
     */
    private View generateHeaderViewWithSearchBar(CardType cardType, boolean isSearchBarVisible){
    	LayoutInflater layoutInflater =
        (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    	View header = layoutInflater.inflate(R.layout.addcard_header_search, null);

    	TextView cardName = (TextView)header.findViewById( R.id.addcard_header_cardname );
		cardName.setText( CardNameResolver.getActualCardName(cardType) );
    	
		if(isSearchBarVisible){
			header.findViewById( R.id.addcard_header_search ).setVisibility( View.VISIBLE );
		}else{
			header.findViewById( R.id.addcard_header_search ).setVisibility( View.GONE );
		}
		
    	return header;
    }
    
    /**
     * Handles only the back key: it moves one level up from the current view, or finishes on the
     * card list. It returns true so the key is consumed, and false for every other key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// On the ward list while a request is loading, back cancels the request and clears the
        	// spinner before sliding. With no loading in progress it simply slides back.
        	if(currentView == wardListView){
        		if(isSkippingPrefecture){
        			if(!isLoadingData){
                		Log.d(TAG,"going back to preferenceListView");
            			animateReverse(wardListView,areaListView);
                		currentView = areaListView;
                		previousView = cardListView;
                	//中断処理。ASyncTaskのキャンセル
                	}else{
                		// If loading is flagged but no task exists, nothing moves. In the skip
                		// case isSkippingPrefecture is still reset below.
                		if(getTask!=null){
                			getTask.cancel(true);
                			progressBar.setVisibility(ProgressBar.GONE);
                			isLoadingData = false;
                			animateReverse(wardListView,areaListView);
                			currentView = areaListView;
    	                	previousView = cardListView;
                		}
                	}
        			// After leaving the ward list in the skip case the flag is cleared. The next
        			// ward visit then returns to the prefecture list unless areaIds[8] sets it
        			// again.
        			isSkippingPrefecture = false;
        		}else{
        			if(!isLoadingData){
                		Log.d(TAG,"going back to preferenceListView");
            			animateReverse(wardListView,prefectureListView);
                		currentView = prefectureListView;
                		previousView = areaListView;
                	//中断処理。ASyncTaskのキャンセル
                	}else{
                		if(getTask!=null){
                			getTask.cancel(true);
                			progressBar.setVisibility(ProgressBar.GONE);
                			isLoadingData = false;
                			animateReverse(wardListView,prefectureListView);
                			currentView = prefectureListView;
    	                	previousView = areaListView;
                		}
                	}
        		}
            } else if(currentView == prefectureListView){
            	Log.d(TAG,"going back to areaListView");
            	animateReverse(prefectureListView,areaListView);
            	currentView = areaListView;
            	previousView = cardListView;
            } else if(currentView == areaListView){
            	Log.d(TAG,"going back to cardListView");
            	animateReverse(areaListView,cardListView);
            	currentView = cardListView;
            	previousView = null;
            } else if(currentView == cardListView){
            	Log.d(TAG,"calling finish()");
            	finish();
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * Builds or reuses the area header with its search bar and registers the listener for the
     * given card type. The listener captures cardType, so it is registered again on every visit so
     * that clicks create the current type.
     */
    private void prepairSearchView(final CardType cardType, boolean isAlreadyGeneratedOnceFlag){
    	Log.d(TAG,"ActivityAddCard.prepairSearchView():" + CardNameResolver.getActualCardName(cardType));
    	Log.d(TAG,"ActivityAddCard.prepairSearchView():" + CardNameResolver.getActualCardName(cardType));
    	
    	// The first call creates the header and adds it to areaListView. onAreaSelection then adds
    	// the footer and sets the adapter after this returns.
    	if(areaListHeaderView == null){
    		areaListHeaderView = generateHeaderViewWithSearchBar(cardType, true);
    		searchKeywordView = (SearchKeywordView)areaListHeaderView.findViewById( R.id.addcard_header_search );
		    searchKeywordView.initSearchKeywordView(this);
		    searchKeywordView.setOnSearchKeywordListener(new OnSearchKeywordListener(){
		    	@Override
		    	public void onFinished(String keyword){
		    		// Each keyword starts a new request. onStarted shows the loading frame and
		    		// sets isSearching until the reply arrives.
		    		getTask = new HttpGetTask( context, new OnHttpTaskListener() {
		    			@Override
						public void onStarted() {
		    				isSearching = true;
	    					loadingFrame.setVisibility(View.VISIBLE);
						}
		    			
		    			@Override
						public void onFinished( HttpTaskResult result, final String str ) {
		    				Log.d(TAG,"prepairSearchView().getTask.onFinished() called");
		    				if ( result == HttpTaskResult.RES_OK && str != null ) {
		    					isSearching = false;
		    					loadingFrame.setVisibility(View.GONE);
		    					
		    					if(str!=null){
		    						// Any occurrence of [] in the reply, not only a whole empty
		    						// array, leads to the no-results row.
		    						if(!str.contains("[]")){
		    							Log.d(TAG,"result found:" + str);

	    		    					List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
	    		    					JSONArray jsonArray;
	    		    					
	    		    					try{
	    		    						jsonArray = new JSONArray(str);
	    		    					
	    		    						// Each result becomes a row named by loc, and its id
	    		    						// is the lat,lon string. That string is used both for
	    		    						// the flag check and, on click, for the saved
	    		    						// coordinates.
	    		    						for(int i = 0; i < jsonArray.length(); i++){
	    		    							JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		    							String name = jsonObject.getString("loc");
	    		    							String value = jsonObject.getString("lat") +  "," + jsonObject.getString("lon");
	    		    							boolean isitemAlreadySelected = isItemAlreadySelected(cardType, value);
	    		    							objects.add( new AddListArrayItem( i, jsonArray.length(), name, value ,isitemAlreadySelected));
	    		    						}
	    		    					}catch( JSONException e ) {
	    		    						e.printStackTrace();
	    		    					}

		    							freewordListAdapter =
		    	                    		new AddListAdapter( context, R.layout.addcard_row, objects, new OnListClickListener() {
		    	    		               		public void onClicked(String currentName,String id) {
		    	    		               			
		    	    		               			// The row id is split back into latitude and
		    	    		               			// longitude. For example, 35.6,139.7 becomes 35.6
		    	    		               			// and 139.7.
		    	    		               			String[] position = id.split(",");
		    	    		               			
		    	    		               			cardItem = new CardItem();
		    	    		               			cardItem.setCardType(cardType);
		    	    		               			cardItem.setUseGPS(false);
		    	    		               			cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType,currentName));
		    	    		               			cardItem.setAreaName(currentName);
		    	    		               			cardItem.setLatitude(position[0]);
		    	    		               			cardItem.setLongitude(position[1]);
		    	    					    		showAlertDialog(context,cardItem,areaListView);
		    	    		               		}
		    	                    		}
		    	                    	);
					    					
	    		    					// Search results replace the area list's own adapter.
	    		    					// freewordListView is not used for them, and onCancel
	    		    					// restores the region rows.
	    		    					areaListView.setAdapter(freewordListAdapter);
		    							
		    						}else{
		    							Log.d(TAG,"Result not found.");
		    							List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
	    		    					freewordListAdapter =
	    	                    		new AddListAdapter( context, R.layout.addcard_row, objects, new OnListClickListener() {
	    	    		               		public void onClicked(String label,String id){}
	    	                    		}
	    	                    	);
	    		    					
	    		    					// The only row is a placeholder with an empty id, flagged
	    		    					// true. Its listener ignores clicks.
	    		    					freewordListAdapter.add(new AddListArrayItem( 4, "キーワード検索結果：なし", "", true));
	    		    					
	    		    					areaListView.setAdapter(freewordListAdapter);
		    						}
		    					}
		    					
		    				}else{
		    					Log.d(TAG,"ResultNotOK");
			    				// The dialog opens while isSearching is still true, so its OK only
			    				// hides the loading frame and leaves the area list in place. The
			    				// flag is cleared afterwards.
			    				showNetworkErrorDialog(context);
			    				
			    				isSearching = false;
		    				}
		    				
		    			}
		    		});
		    		getTask.execute(FREEWORD_API_URL + keyword);
		    	}
		    	// Cancelling a search rebuilds the normal region rows and listener, matching what
		    	// onAreaSelection builds for the six types that have a current-location row.
		    	@Override
		    	public void onCancel(){
		    		// 地方を選択させるようにする。
		    		
		    		List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
			    	
			    	int num = areaNames.length;
		    		if(cardType.equals(CardType.FCST) 
		        			|| cardType.equals(CardType.OBS) 
		        			|| cardType.equals(CardType.FCST_10M) 
		        			|| cardType.equals(CardType.FCST_WEEKLY)
		        			|| cardType.equals(CardType.RADAR)
		        			|| cardType.equals(CardType.SATELLITE)){
		    			boolean currentAreaSelected = false;
			    		currentAreaSelected = isItemAlreadySelected(cardType,"現在地");
			    		objects.add(new AddListArrayItem(4,"現在地","CurrentArea",currentAreaSelected));
		    		}
		    		
		    		boolean ttqSelected;
			    	if(!cardType.equals(CardType.SATELLITE)){
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		    		
							objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], false ));
				    	}
			    	}else{
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		    		
							ttqSelected = isItemAlreadySelected(cardType, areaIds[i]);
							objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], ttqSelected ));
				    	}
			    	}
			    	
			    	areaListAdapter = new AddListAdapter( context, R.layout.addcard_row,objects,
		    			new OnListClickListener(){
		    		   	public void onClicked(String label, String id) {
	    		   			int num = areaIds.length;
	    		   			for(int i = 0; i < num ; i++){
	    		   				if(id.equals(areaIds[i])){
	    		   					onPrefectureSelection( areaIds[i], cardType );
	    		   					// 沖縄だけは例外対応。
	    		   					if(areaIds[i].equals("OKINAWA")){
	    		   						animateOrder(areaListView,wardListView);
				   						currentView = wardListView;
				   						previousView = areaListView;
	    		   					}else{
	    		   						animateOrder(areaListView,prefectureListView);
	    		   						currentView = prefectureListView;
	    		   						previousView = areaListView;
	    		   					}
	    		   				}
	    		   			}
	    		   			
		    		   		if(id.equals("CurrentArea")){
		    		   			CardItem item = new CardItem();
			    				item.setCardType(cardType);
			    				item.setUseGPS(true);
			    				item.setAreaName("現在地"); //あえて現在地と入れる。
			    				item.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));
		    					showAlertDialog(context,item,areaListView);
			    			}
		    		   	}
		    		}
		    		);
			    	areaListView.setAdapter(areaListAdapter);
		    	}
		    });
		    
		    areaListView.addHeaderView( areaListHeaderView, null, false );
		    Log.d(TAG,"areaListView.addHeaderView() called");
		    
		    isSearchViewAlreadyGenerated = true;
    	}else{
    		// On later visits the header already exists. Only the listener is replaced, so
    		// searches and region clicks create the card type passed in now.
    		searchKeywordView = (SearchKeywordView)areaListHeaderView.findViewById( R.id.addcard_header_search );
		    searchKeywordView.initSearchKeywordView(this);
		    searchKeywordView.setOnSearchKeywordListener(new OnSearchKeywordListener(){
		    	@Override
		    	public void onFinished(String keyword){
		    		getTask = new HttpGetTask( context, new OnHttpTaskListener() {
		    			@Override
						public void onStarted() {
		    				isSearching = true;
	    					loadingFrame.setVisibility(View.VISIBLE);
						}
		    			
		    			@Override
						public void onFinished( HttpTaskResult result, String str ) {
		    				Log.d(TAG,"prepairSearchView().getTask.onFinished() called");
		    				if ( result == HttpTaskResult.RES_OK && str != null ) {
		    					isSearching = false;
		    					loadingFrame.setVisibility(View.GONE);
		    					
		    					if(str!=null){
		    						if(!str.contains("[]")){
		    							Log.d(TAG,"result found:" + str);
		    							
		    							List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
	    		    					JSONArray jsonArray;
	    		    					
	    		    					try{
	    		    						jsonArray = new JSONArray(str);
	    		    					
	    		    						for(int i = 0; i < jsonArray.length(); i++){
	    		    							JSONObject jsonObject = jsonArray.getJSONObject(i);
	    		    							String name = jsonObject.getString("loc");
	    		    							String value = jsonObject.getString("lat") +  "," + jsonObject.getString("lon");
	    		    							boolean isitemAlreadySelected = isItemAlreadySelected(cardType, value);
	    		    							objects.add( new AddListArrayItem( i, jsonArray.length(), name, value ,isitemAlreadySelected));
	    		    						}
	    		    					}catch( JSONException e ) {
	    		    						e.printStackTrace();
	    		    					}

		    							freewordListAdapter =
		    	                    		new AddListAdapter( context, R.layout.addcard_row, objects, new OnListClickListener() {
		    	    		               		public void onClicked(String currentName,String id) {
		    	    		               			String[] position = id.split(",");
		    	    		               			
		    	    		               			cardItem = new CardItem();
		    	    		               			cardItem.setCardType(cardType);
		    	    		               			cardItem.setUseGPS(false);
		    	    		               			cardItem.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType,currentName));
		    	    		               			cardItem.setAreaName(currentName);
		    	    		               			cardItem.setLatitude(position[0]);
		    	    		               			cardItem.setLongitude(position[1]);
		    	    					    		showAlertDialog(context,cardItem,areaListView);
		    	    		               		}
		    	                    		}
		    	                    	);
					    					
					    					areaListView.setAdapter(freewordListAdapter);
		    							
		    						}else{
		    							Log.d(TAG,"Result not found.");
		    							List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
	    		    					freewordListAdapter =
	    	                    		new AddListAdapter( context, R.layout.addcard_row, objects, new OnListClickListener() {
	    	    		               		public void onClicked(String label,String id){}
	    	                    		}
	    	                    	);
	    		    					
	    		    					freewordListAdapter.add(new AddListArrayItem( 4, "キーワード検索結果：なし", "", true));
	    		    					
	    		    					areaListView.setAdapter(freewordListAdapter);
		    						}
		    					}
		    					
		    				}else{
		    					Log.d(TAG,"ResultNotOK");
			    				showNetworkErrorDialog(context);
			    				
			    				isSearching = false;
		    				}
		    				
		    			}
		    		});
		    		getTask.execute(FREEWORD_API_URL + keyword);
		    	}
		    	
		    	@Override
		    	public void onCancel(){
		    		// 地方を選択させるようにする。
		    		
		    		List<AddListArrayItem> objects = new ArrayList<AddListArrayItem>();
			    	
			    	int num = areaNames.length;
		    		if(cardType.equals(CardType.FCST) 
		        			|| cardType.equals(CardType.OBS) 
		        			|| cardType.equals(CardType.FCST_10M) 
		        			|| cardType.equals(CardType.FCST_WEEKLY)
		        			|| cardType.equals(CardType.RADAR)
		        			|| cardType.equals(CardType.SATELLITE)){
		    			boolean currentAreaSelected = false;
			    		currentAreaSelected = isItemAlreadySelected(cardType,"現在地");
			    		objects.add(new AddListArrayItem(4,"現在地","CurrentArea",currentAreaSelected));
		    		}
		    		
		    		boolean ttqSelected;
			    	if(!cardType.equals(CardType.SATELLITE)){
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		    		
							objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], false ));
				    	}
			    	}else{
			    		for( int i = 0; i < num; i++) {
				    		ttqSelected = false;
				    		    		
							ttqSelected = isItemAlreadySelected(cardType, areaIds[i]);
							objects.add( new AddListArrayItem( i, num, areaNames[i], areaIds[i], ttqSelected ));
				    	}
			    	}
			    	
			    	areaListAdapter = new AddListAdapter( context, R.layout.addcard_row,objects,
		    			new OnListClickListener(){
		    		   	public void onClicked(String label, String id) {
	    		   			int num = areaIds.length;
	    		   			for(int i = 0; i < num ; i++){
	    		   				if(id.equals(areaIds[i])){
	    		   					onPrefectureSelection( areaIds[i], cardType );
	    		   					// 沖縄だけは例外対応。
	    		   					if(areaIds[i].equals("OKINAWA")){
	    		   						animateOrder(areaListView,wardListView);
				   						currentView = wardListView;
				   						previousView = areaListView;
	    		   					}else{
	    		   						animateOrder(areaListView,prefectureListView);
	    		   						currentView = prefectureListView;
	    		   						previousView = areaListView;
	    		   					}
	    		   				}
	    		   			}
	    		   			
		    		   		if(id.equals("CurrentArea")){
		    		   			CardItem item = new CardItem();
			    				item.setCardType(cardType);
			    				item.setUseGPS(true);
			    				item.setAreaName("現在地"); //あえて現在地と入れる。
			    				item.setTitle(CardNameResolver.getActualCardNameWithLocation(cardType, "現在地"));
		    					showAlertDialog(context,item,areaListView);
			    			}
		    		   	}
		    		}
		    		);
			    	areaListView.setAdapter(areaListAdapter);
		    	}
		    });
    		
		    // The bar is shown again because onAreaSelection hides it for card types without
		    // search.
		    searchKeywordView.setVisibility( View.VISIBLE );
    		TextView cardName = (TextView)areaListHeaderView.findViewById( R.id.addcard_header_cardname );
			cardName.setText( CardNameResolver.getActualCardName(cardType) );
    	}
    }
    
    /**
     * Reports whether the saved list has a card of cardType matching areacode. It returns false
     * whenever nothing is saved.
     */
    @SuppressWarnings("unchecked")
	private boolean isItemAlreadySelected(CardType cardType, String areacode){
    	Log.d(TAG, "isItemAlreadySelected() called");
    	
    	ArrayList<CardItem> cardList = preferenceDataManager.getPreferenceList(this);

		List<CardItem> specificCardTypeList = new ArrayList<CardItem>();
		
    	if(cardList.size()>0){
    		for(int i = 0; i < cardList.size() ;i++){
    			// Only saved cards of the same type are compared. For example, a saved RADAR card
    			// never flags a SATELLITE row.
    			if(cardList.get(i).getCardType().equals(cardType)){
    				specificCardTypeList.add(cardList.get(i));
    			}
    		}

			// Coordinate-based types expect areacode in lat,lon form. Both parts must equal the
			// saved latitude and longitude strings exactly, with no numeric comparison.
			if(cardType.equals(CardType.FCST)
					|| cardType.equals(CardType.OBS)
					|| cardType.equals(CardType.FCST_10M)
					|| cardType.equals(CardType.FCST_WEEKLY)
					|| cardType.equals(CardType.GOLF)){
				
				if(specificCardTypeList.size()>0){
					for(int i = 0; i < specificCardTypeList.size() ;i++){
						String[] position = areacode.split(",");
						if(specificCardTypeList.get(i).getLatitude().equals(position[0])
								&& specificCardTypeList.get(i).getLongitude().equals(position[1])) return true;
					}
				}
			}else if(cardType.equals(CardType.SATELLITE)
					|| cardType.equals(CardType.LIVECAM)
					|| cardType.equals(CardType.RADAR)){
				if(specificCardTypeList.size()>0){
					for(int i = 0; i < specificCardTypeList.size() ;i++){
						String putCode = specificCardTypeList.get(i).getAreaCode();
						// Saved cards with no area code are skipped, so they never match.
						if(putCode!=null){
							if(putCode.equals(areacode)) return true;
						}
					}
				}
			}else if(cardType.equals(CardType.WXCHART)
					||cardType.equals(CardType.TSUNAMI)
					||cardType.equals(CardType.QUAKE)){
				// Single-instance types ignore areacode: any saved card of the type counts as a
				// match.
				if(specificCardTypeList.size()>0){
					return true;
				}
			}
    		
    		// As a second pass, these six types also match when the saved area name equals
    		// areacode. This is how the current-location label, saved as the area name, flags the
    		// current-location row.
    		if(cardType.equals(CardType.FCST)
    				|| cardType.equals(CardType.OBS)
    				|| cardType.equals(CardType.FCST_WEEKLY)
    				|| cardType.equals(CardType.FCST_10M)
    				|| cardType.equals(CardType.RADAR)
    				|| cardType.equals(CardType.SATELLITE)){
    			Log.d(TAG, "isItemAlreadySelected() evaluating");
    			
    			if(specificCardTypeList.size()>0){
                   for(int i = 0; i < specificCardTypeList.size() ;i++){
                       Log.d(TAG,specificCardTypeList.get(i).getAreaName() + " compaired to " + areacode);
                       if(specificCardTypeList.get(i).getAreaName().equals(areacode)) return true;
                   }
    			}
            }
    	}
    	
    	return false;
    }
}
