/*
 * Supplies the rows of a reorderable card list and performs the reordering itself. setItemList
 * hands it the CardItem list it reads from. getView draws each row with its title, a text colour
 * that depends on GPS use and an icon for some card kinds, and keeps the dragged row invisible.
 * The owning list view marks the dragged row with setPosition, moves it with replaceElement as the
 * finger passes other rows, and clears it with setDefaultPosition. Each move is saved through
 * PreferenceDataManager at once.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.view.ModTextViewForListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * レイアウトをドラッグすることで入れ替えが可能なリストを実現するためのアダプター
 * 
 */
public class DragListAdapter extends BaseAdapter {
    private LayoutInflater infrater;
    private Context context;
    private ArrayList<CardItem> cardList;
    /**
     * Index of the row being dragged, or -1 when no drag is active; getView compares every
     * position against it to decide which row to hide.
     */
    private int currentPosition = -1;
    private boolean isRowHeightDataLoaded = false;
    /**
     * Stays 160 unless the constructor's measurement gives a positive height.
     */
    private int heightOfRow = 160; // 行の高さの初期値
    private PreferenceDataManager manager;

    /**
     * コンストラクタ, {@link PreferenceDataManager} インスタンスを取得する
     * 
     * @param context
     *            設定画面の {@link Context}
     */
    public DragListAdapter(Context context) {
        this.context = context;
        this.infrater = LayoutInflater.from(context);
        manager = PreferenceDataManager.getInstance();
        // The height is measured once, on a row inflated as getView does, so that it is known
        // before the list is told it. Without a positive measured height, heightOfRow keeps 160.
        View row = infrater.inflate(R.layout.preference_row, null);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        row.measure(unspecified, unspecified);
        if (row.getMeasuredHeight() > 0) {
            setHeightOfRow(row.getMeasuredHeight());
            isRowHeightDataLoaded = true;
        }
    }

    /**
     * 表示するリストの数を返す
     * 
     * @return カードのリストの数を返す
     */
    @Override
    public int getCount() {
        // Throws if setItemList has not been called yet, so the list must be supplied before the
        // list view asks for rows.
        return cardList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the card's title, not the CardItem; getView relies on this and casts the result
        // to String.
        return cardList.get(position).getTitle();
    }

    public int getSizeOfItemList() {
        return cardList.size();
    }

    /**
     * カードの行を表示する。カード種別に応じたアイコンとタイトルを設定し、ドラッグ中の行は非表示にする。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layoutOfOneRow = null;
        if (convertView == null) {
            layoutOfOneRow = (RelativeLayout) infrater.inflate(R.layout.preference_row, null);
        } else {
            layoutOfOneRow = convertView;
        }

        CardItem item = cardList.get(position);

        ImageView icon = (ImageView) layoutOfOneRow.findViewById(R.id.image_icon);
        CardType type = item.getCardType();
        if (type.isRadar()) {
            // 雨雲系のカードはすべて RADAR として扱う
            type = CardType.RADAR;
        }
        boolean isIconVisivble = true;
        // Only these four kinds get an icon; every other kind hides it with GONE, so the icon
        // takes no room in the row.
        if (type.isLivecam() || type.isGolf() || type.isMarine() || type.isMountain()) {
            int res = getIconResId(type);
            // getIconResId uses -1 to mean no icon; in that case the icon is hidden as well.
            if (res != -1) {
                icon.setImageResource(res);
                icon.setVisibility(View.VISIBLE);
            } else {
                isIconVisivble = false;
            }
        } else {
            isIconVisivble = false;
        }

        if (!isIconVisivble) {
            icon.setVisibility(View.GONE);
        }

        // Only the inner frame is hidden while dragging, not the whole row. INVISIBLE keeps its
        // space, so an empty slot shows where the dragged card currently sits.
        RelativeLayout layoutRow = (RelativeLayout) layoutOfOneRow.findViewById(R.id.frame_preference_row);
        ModTextViewForListView tv = (ModTextViewForListView) layoutOfOneRow.findViewById(R.id.preference_row_text);
        tv.setText((String) getItem(position));
        // Cards that use GPS are drawn in text_green, all others in black.
        tv.setTextColor(getTextColor(item.isUseGPS()));

        // hide a view that dragging now.
        layoutRow.setVisibility((position != currentPosition) ? View.VISIBLE : View.INVISIBLE);

        return layoutOfOneRow;
    }

    /**
     * TextView に表示する文字の色を決定し、返す.
     *
     * @param isUseGPS
     *            GPS を使用するカードかどうか
     * @return TextView に表示する文字の色
     */
    private int getTextColor(boolean isUseGPS) {
        int res;
        if (isUseGPS) {
            res = context.getResources().getColor(R.color.text_green);
        } else {
            res = Color.BLACK;
        }
        return res;
    }

    private int getIconResId(CardType type) {
        if (type.isLivecam()) {
            return R.drawable.livecam_icon;
        } else if (type.isGolf()) {
            return R.drawable.golf_icon;
        } else if (type.isMarine()) {
            return R.drawable.marine_icon;
        } else if (type.isMountain()) {
            return R.drawable.mountain_icon;
        }
        return -1;
    }

    /**
     * 現在選択されているリスト上の要素を指定された位置に設定する
     * 
     * @param position
     *            設定する要素(リスト上での値)
     */
    protected void setPosition(int position) {
        currentPosition = position;
    }

    /**
     * DragListAdapterクラス用の{@link ArrayList}型の変数にItemのリストを設定する
     * 
     * @param cardList
     *            設定するItemからなる{@link ArrayList}
     */
    public void setItemList(ArrayList<CardItem> cardList) {
        this.cardList = cardList;
    }

    /**
     * 現在選択されているリスト上の要素と他のリスト上の要素を入れ替える
     * 
     * @param dropPosition
     *            ユーザがドロップした要素にあたるリスト上での要素
     */
    protected void replaceElement(int dropPosition) {
        if (dropPosition < cardList.size()) {
            // Requires currentPosition to be a valid index set through setPosition; while it is -1
            // this get throws.
            CardItem item = cardList.get(currentPosition);
            int startPosition = currentPosition;
            // Moves the dragged item to dropPosition by adjacent swaps, shifting the rows in
            // between by one. Example: in [A,B,C,D] with B at 1 dropped at 3, swap(2,1) gives
            // [A,C,B,D] and swap(3,2) gives [A,C,D,B].
            if (startPosition < dropPosition) {
                if (dropPosition < cardList.size()) {
                    for (int i = currentPosition; i < dropPosition; i++) {
                        Collections.swap(cardList, i + 1, i);
                    }
                }
            } else if (startPosition > dropPosition) {
                // An upward move mirrors the downward case: in [A,B,C,D] with D at 3 dropped at 1,
                // swap(2,3) then swap(1,2) give [A,D,B,C].
                for (int i = startPosition; i > dropPosition; i--) {
                    Collections.swap(cardList, i - 1, i);
                }
            }
            // After the swaps the item already sits at dropPosition, so this writes the same
            // object again. When dropPosition equals currentPosition, the order is left unchanged.
            cardList.set(dropPosition, item);

            // The new order is saved on every step of a drag, not only at the end, so an
            // interrupted drag keeps the last order reached.
            manager.setCardList(context, cardList);
            // Following the item means later calls swap from its new slot, and getView keeps
            // hiding the correct row.
            currentPosition = dropPosition;
        }
    }

    /**
     * 現在選択されている要素の選択を解除する。
     * 
     */
    protected void setDefaultPosition() {
        // With -1, getView shows every row again and replaceElement has no row to move.
        currentPosition = -1;
    }

    public int getHeightOfRow() {
        return heightOfRow;
    }

    public void setHeightOfRow(int heightOfRow) {
        this.heightOfRow = heightOfRow;
    }
}
