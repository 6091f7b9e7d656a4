package com.renvanix.rakuraku;

import android.content.Context;
import android.content.Intent;

import com.renvanix.rakuraku.view.CardBaseView;

/**
 * 各種カードに応じたIntentを生成する
 */
public class IntentCardDeck {
    /**
     * 現在地・座標ページのIntentを生成する
     * @param context コンテキスト
     * @param type カードの種類
     * @param loc 緯度経度文字列
     * @param title 地点名
     * @param auto_loc 現在地フラグ
     * @return {@link Intent} / テーブル上にない種類の場合はnull
     */
    public Intent create(Context context, CardBaseView.CardType type, String loc, String title, boolean auto_loc) {
        Class<?> clazz = null;
        // Types without a case here leave clazz null, and the method returns null, so callers must
        // handle null.
        switch (type) {
            default: break;
            // INFO opens ActivityInfo with the location extras, not the title and url pair that
            // createInfo puts.
            case INFO:
                clazz = ActivityInfo.class;
                break;
            case FCST:
                clazz = ActivityPinpoint.class;
                break;
            case OBS:
                clazz = ActivityGraph.class;
                break;
            case FCST_10M:
                clazz = ActivityFcst10m.class;
                break;
            case MARINE:
                clazz = ActivityMarine.class;
                break;
            case GOLF:
                clazz = ActivityGolf.class;
                break;
            case MOUNTAIN:
                clazz = ActivityMountain.class;
                break;
            case FCST_WEEKLY:
                clazz = ActivityFcstWeekList.class;
                break;
        }
        if (clazz != null) {
            Intent intent = new Intent(context, clazz);
            // Receivers look extras up by these exact key strings, so renaming a key breaks any
            // reader using the old name.
            intent.putExtra("keylatlon", loc);
            intent.putExtra("title", title);
            intent.putExtra("auto_loc", auto_loc);
            return intent;
        }
        return null;
    }

    /**
     * 地震Activityを生成します。
     *
     * @param context The Context.
     * @return 地震Activityの Intentを返します。
     */
    public Intent createQuake(Context context) {
        Intent intent = new Intent(context, ActivityQuakeTsunami.class);
        // qt_mode picks the mode of the shared ActivityQuakeTsunami: 0 here for quake, 1 in
        // createTsunami.
        intent.putExtra("qt_mode", ActivityQuakeTsunami.QT_MODE_QUAKE);
        return intent;
    }

    /**
     * 津波Activityを生成します。
     *
     * @param context The Context.
     * @return 津波Activityの Intentを返します。
     */
    public Intent createTsunami(Context context) {
        Intent intent = new Intent(context, ActivityQuakeTsunami.class);
        intent.putExtra("qt_mode", ActivityQuakeTsunami.QT_MODE_TSUNAMI);
        return intent;
    }

    /**
     * 気象情報Activityを生成します。
     *
     * @param context The Context.
     * @return 気象情報Activityの Intentを返します。
     */
    public Intent createWxChart(Context context) {
        return new Intent(context, ActivityDetailWxChart.class);
    }

    /**
     * 台風Activityを生成します。
     *
     * @param context The Context.
     * @return 台風Activityの Intentを返します。
     */
    public Intent createTyphoon(Context context) {
        return new Intent(context, ActivityTyphoon.class);
    }

    /**
     * 雨雲Activityを生成します。
     *
     * @param context The Context.
     * @param areaId Viewの表示するエリアID
     * @param autoLoc 現在地フラグ
     * @return 雨雲Activityの Intentを返します。
     */
    public Intent createRadar(Context context, String areaId, boolean autoLoc) {
        Intent intent = new Intent(context, ActivityDetailRadarSatellite.class);
        // radar_sat_mode is 0 for radar here and 1 in createSatellite; both open the same
        // activity.
        intent.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_RADAR);
        intent.putExtra("area_id",
                areaId);
        intent.putExtra("auto_loc",
                autoLoc);
        return intent;
    }

    /**
     * ひまわりActivityを生成します。
     *
     * @param context The Context.
     * @param areaId Viewの表示するエリアID
     * @param autoLoc 現在地フラグ
     * @return ひまわりActivityの Intentを返します。
     */
    public Intent createSatellite(Context context, String areaId,
            boolean autoLoc) {
        Intent intent = new Intent(context, ActivityDetailRadarSatellite.class);
        intent.putExtra("radar_sat_mode", ActivityDetailRadarSatellite.MODE_SATELLITE);
        intent.putExtra("area_id",
                areaId);
        intent.putExtra("auto_loc",
                autoLoc);
        return intent;
    }

    /**
     * 定点ライブカメラActivityを生成します。
     *
     * @param context The Context.
     * @param livecamId 定点ライブカメラID
     * @param title 地点名
     * @param align 画像の配置
     * @return 定点ライブカメラActivityの Intentを返します。
     */
    public Intent createLivecam(Context context, String livecamId,
            String title, int align) {
        Intent intent = new Intent(context, ActivityDetailLivecam.class);
        intent.putExtra("livecam_id", livecamId);
        intent.putExtra("title", title);
        // align is passed through unchanged as image_align, with no range check.
        intent.putExtra("image_align", align);
        return intent;
    }

    /**
     * 波・風Activityの Intentを生成します。
     *
     * @param context The Context.
     * @param areaId Viewの表示するエリアID
     * @param autoLoc 現在地フラグ
     * @return 波・風Activityの Intentを返します。
     */
    public Intent createWaveWind(Context context, String areaId,
            boolean autoLoc) {
        Intent intent = new Intent(context, ActivityDetailWaveWind.class);
        intent.putExtra("area_id", areaId);
        intent.putExtra("auto_loc", autoLoc);
        return intent;
    }

    /**
     * お知らせActivityの Intentを生成します。
     *
     * @param context The Context.
     * @param title お知らせタイトル
     * @param url お知らせURL
     * @return お知らせActivityの Intentを返します。
     */
    public Intent createInfo(Context context, String title, String url) {
        // Unlike the INFO case of create, this puts only title and url, with no location or
        // auto_loc.
        Intent intent = new Intent(context, ActivityInfo.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }
}
