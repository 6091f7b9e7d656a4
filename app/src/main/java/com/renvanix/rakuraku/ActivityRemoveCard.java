/*
 * Lists the saved cards and removes one after the user confirms in a dialog. The card list from
 * PreferenceDataManager is turned into AddListArrayItem rows between a header and a footer. A row
 * click finds the matching card by its title, or by title and area code for mountain cards, and
 * opens the confirmation for that index. After a removal, the card list, rows and adapter are
 * rebuilt from PreferenceDataManager. The data is uploaded whenever window focus changes.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.renvanix.rakuraku.preference.AddCardRow;
import com.renvanix.rakuraku.preference.AddListAdapter;
import com.renvanix.rakuraku.preference.AddListArrayItem;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.ArrayList;

public class ActivityRemoveCard extends ActivityBase implements View.OnClickListener {

	private ButtonBack button;
	/**
	 * Holds this activity for the dialog and list callbacks, where this refers to the anonymous
	 * listener instead.
	 */
	private Context context;
	private ListView listView;
	private PreferenceDataManager preferenceDataManager;
	private ArrayList<CardItem> cardItemList;
	private AddListAdapter removeListAdapter;
	ArrayList<AddListArrayItem> arrayList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		// タイトルバーなし
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_removecard );

		// cardItemList is read once here and replaced after each removal.
		preferenceDataManager = PreferenceDataManager.getInstance();
		cardItemList = preferenceDataManager.getPreferenceList(this);

		listView = (ListView)findViewById(R.id.removecard_listview);

		// ヘッダ
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate( R.layout.removecard_header, null );
		listView.addHeaderView(headerView);

		// フッタ
		View footerView = inflater.inflate(R.layout.removecard_footer, null);
		button = (ButtonBack)footerView.findViewById(R.id.removecard_footer_button);
		button.setOnClickListener(this);
		listView.addFooterView(footerView);

		int count = cardItemList.size();

		arrayList = new ArrayList<AddListArrayItem>();
		  for(int i=0; i < count; i++)
		  {
			  AddListArrayItem item = new AddListArrayItem(i,
              count,
              cardItemList.get(i).getTitle(),
              cardItemList.get(i).getTitle(),
              false,
			  cardItemList.get(i).isUseGPS(),
              cardItemList.get(i).getCardType()
			  );
			  // Mountain cards also carry their area code as the point code.
			  if( cardItemList.get(i).getCardType().isMountain() ){
				  item.setPointcode(cardItemList.get(i).getAreaCode());
			  }

			  arrayList.add(item);
		  }

		  removeListAdapter = new AddListAdapter(this, R.layout.addcard_row, arrayList, new AddCardRow.OnListClickListener() {

			@Override
			public void onClicked(String id, String str) {

				int count = cardItemList.size();

				for(int i=0; i < count; i++)
				{
					CardItem item = cardItemList.get(i);
					String itemToCompare = item.getTitle();
					if( item.getCardType().isMountain() ){
						itemToCompare = String.format("%s,%s", itemToCompare, item.getAreaCode());
					}
					if(str.equals(itemToCompare)){
						showAlertDialog(context, cardItemList.get(i), i);
						break;
					}

				}
			}
		  });

		  listView.setAdapter(removeListAdapter);

	}



@Override
public void onClick(View arg0) {
		this.finishActivity();
	}



/**
 * index is the card's position in cardItemList at the time of the click and is passed straight to
 * removeCard.
 */
public void showAlertDialog(Context context, CardItem cardItem, final int index){


	CustomDialog alertDialog = new CustomDialog(this);
    alertDialog.setTitle("カードの削除");
    alertDialog.setMessage(cardItem.getTitle() + "を削除しますか？");
    alertDialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {

        	 // カード削除
     		preferenceDataManager.removeCard(context, index);

     		// The list is re-read after removeCard instead of being edited locally, so the rows
     		// and the click matching follow PreferenceDataManager's view of the cards.
     		cardItemList = preferenceDataManager.getPreferenceList(context);

     		int count = cardItemList.size();

    		arrayList = new ArrayList<AddListArrayItem>();
    		  for(int i=0; i < count; i++)
    		  {
    			  AddListArrayItem item = new AddListArrayItem(i,
                  count,
                  cardItemList.get(i).getTitle(),
                  cardItemList.get(i).getTitle(),
                  false,
                  cardItemList.get(i).isUseGPS(),
                  cardItemList.get(i).getCardType()
                  );
    			  if( cardItemList.get(i).getCardType().isMountain() ){
    				  item.setPointcode(cardItemList.get(i).getAreaCode());
    			  }

    			  arrayList.add(item);
    		  }
     		// The old adapter is cleared and replaced by a new one, with the same click matching,
     		// built over the fresh list. Its listener reads cardItemList at click time, so later
     		// removals still match.
     		removeListAdapter.clear();

     		removeListAdapter = new AddListAdapter(context, R.layout.addcard_row, arrayList, new AddCardRow.OnListClickListener() {

      			@Override
      			public void onClicked(String id, String str) {

        			 int counts = cardItemList.size();

      				for(int i=0; i < counts; i++)
      				{
      					CardItem item = cardItemList.get(i);
        				String itemToCompare = item.getTitle();
        				if( item.getCardType().isMountain() ){
        					itemToCompare = String.format("%s,%s", itemToCompare, item.getAreaCode());
        				}
        				if(str.equals(itemToCompare)){
        					showAlertDialog(context, cardItemList.get(i), i);
        					break;
        				}

      				}
      			}
      		  });
     		
     		listView.setAdapter(removeListAdapter);

     		removeListAdapter.notifyDataSetChanged();

         }
    });
    // Declining only closes the dialog.
    alertDialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
         }
    });
    alertDialog.show();
}

	@Override
	void doReload() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both focus gain and focus loss, so card removals are uploaded when the screen is
		// left or covered.
		preferenceDataManager.uploadPreferenceData(this, false, false);
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}
}
