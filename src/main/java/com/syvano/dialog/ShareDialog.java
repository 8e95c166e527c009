/*
 * Share picker that lists the activities able to receive a plain-text send, taken from a static
 * cache that a background thread fills. show() starts that loader and registers for EventBus when
 * the cache is empty. The loader replaces the cache and posts it, and onEventMainThread fills the
 * adapter if it is still empty. A grid tap dismisses the dialog, which also unregisters it. It
 * then tells any OnShareIntentListener, and either hands the package to an OnAppSelectedListener
 * or launches the send intent aimed at that package.
 */
package com.syvano.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.video.utils.DeviceInfo;
import com.milavia.video.utils.ListUtils;
import com.syvano.app.AppContext;
import com.video.yoha.R;
import com.syvano.list.adapter.SimpleListAdapter;
import com.syvano.list.holder.BaseHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ShareDialog extends CommonDialog {

    /**
     * Static cache shared by all dialogs; a loader thread replaces its whole content in one locked
     * step, so the UI reads either the old list or the new one.
     */
    private static final List<ShareAppInfo> cachedApps = Collections.synchronizedList( new ArrayList<ShareAppInfo>( ) );
    private GridView gridView;
    private ShareAppAdapter adapter;
    /**
     * Send intent given at construction; each launch sets its package to the tapped app, so the
     * package stays on it after the first launch.
     */
    private Intent shareIntent;
    private Context context;

    /**
     * When true and an OnAppSelectedListener is set, a tap only reports the package and this
     * dialog starts no activity.
     */
    private boolean handleInternally;

    /**
     * Package names to hide from the grid; filterExcluded reads it each time it builds the list.
     */
    List<String> excludedPackages;

    private OnShareIntentListener intentListener;

    private OnAppSelectedListener appSelectListener;

    public ShareDialog(Context context , Intent shareIntent) {
        super( context );
        this.context = context;
        this.shareIntent = shareIntent;
        setContentView( R.layout.share_dialog_layout );
        adapter = new ShareAppAdapter( this );
    }

    /**
     * Returns the source list itself when either list is empty, otherwise a copy without matching
     * packages; for example [a, b, a] with excluded [a] gives [b].
     */
    private List<ShareAppInfo> filterExcluded(List<ShareAppInfo> source) {
        if (ListUtils.isEmpty( source ) || ListUtils.isEmpty( excludedPackages )) return source;
        List<ShareAppInfo> apps = new ArrayList<>( source );
        for (String packageName : excludedPackages) {
            Iterator<ShareAppInfo> iter = apps.iterator( );
            while (iter.hasNext( ))
                if (iter.next( ).packageName.equals( packageName ))
                    iter.remove( );

        }
        return apps;
    }

    /**
     * Runs after the dialog is dismissed, reading the tapped row from the adapter view; a null row
     * does nothing.
     */
    private void onAppClicked(AdapterView<?> parent , View view , int position , long id) {
        ShareAppInfo app = (ShareAppInfo) parent.getItemAtPosition( position );
        if (app == null) return;
        String packageName = app.packageName;

        // The intent listener is told first, before this tap sets any package, and it is told
        // whichever branch follows.
        if (intentListener != null) {
            intentListener.onIntentReady( packageName , shareIntent );
        }

        if (handleInternally && appSelectListener != null) {
            appSelectListener.onAppSelected( packageName );
        } else {
            // Launches only if some activity still resolves for the package, so an app removed
            // since loading does not cause a start failure.
            shareIntent.setPackage( packageName );
            if (shareIntent.resolveActivity( context.getPackageManager( ) ) != null)
                context.startActivity( shareIntent );
        }
    }

    /**
     * Uses the application context, so the loader never holds this dialog's context.
     */
    public static void loadShareApps() {
        new LoadShareAppsThread( AppContext.getContext( ) ).start( );
    }

    @Override
    protected void setupViews() {
        gridView = findViewById( R.id.grid_system_app );
        // Grid height is 60 percent of the screen height from DeviceInfo; 1920 becomes 1152 after
        // the int cast.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT ,
                (int) (DeviceInfo.getScreenHeight( context ) * 0.6f) );
        gridView.setLayoutParams( lp );
        gridView.setAdapter( adapter );
        // Fills from whatever the cache holds now; on a first show it is empty, and
        // onEventMainThread fills it later.
        adapter.addItems( filterExcluded( cachedApps ) );
        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
                // Dismissing before handling the tap also unregisters from EventBus before another
                // app may be started.
                ShareDialog.this.dismiss( );
                onAppClicked( parent , view , position , id );
            }
        } );
    }

    @Override
    protected void setupContent() {

    }

    @Override
    public void dismiss() {
        // Guarded because show() only registers when the cache was empty, and unregistering a
        // subscriber that was never registered is avoided.
        if (EventBus.getDefault( ).isRegistered( this ))
            EventBus.getDefault( ).unregister( this );
        super.dismiss( );
    }

    /**
     * Receives the list the loader posts, delivered on the main thread under EventBus's
     * onEventMainThread naming. It refills only when the adapter is empty, so rows already shown
     * are not doubled.
     */
    public void onEventMainThread(List<ShareAppInfo> apps) {
        if (adapter.getItems( ).size( ) <= 0) {
            adapter.clearItems( );
            adapter.addItems( filterExcluded( apps ) );
        }
    }

    @Override
    public void show() {
        // An empty cache means no load has finished yet; the dialog registers so the load result
        // reaches onEventMainThread.
        if (cachedApps.size( ) == 0) {
            ShareDialog.loadShareApps( );
            EventBus.getDefault( ).register( this );
        }
        super.show( );
    }

    /**
     * Row data; packageName is set after construction and is what filterExcluded and onAppClicked
     * compare and use.
     */
    private static class ShareAppInfo {
        public Drawable icon;
        public String label;
        public String packageName;

        public ShareAppInfo(Drawable icon , String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * Background query of share targets; the result replaces cachedApps and is broadcast on
     * EventBus.
     */
    private static class LoadShareAppsThread extends Thread {

        /**
         * Weak, so the thread does not keep the context alive; run() stops at once if it has been
         * collected.
         */
        WeakReference<Context> contextRef;

        public LoadShareAppsThread(Context context) {
            contextRef = new WeakReference<Context>( context );
        }

        @Override
        public void run() {
            if (contextRef.get( ) == null) return;

            PackageManager packageManager = null;
            ShareAppInfo facebookApp = null, whatsApp = null, twitterApp = null, hikeApp = null;

            List<ShareAppInfo> apps = new ArrayList<ShareAppInfo>( );
            packageManager = contextRef.get( ).getPackageManager( );
            Intent intent = new Intent( Intent.ACTION_SEND );
            intent.setType( "text/plain" );
            // Asks for every activity that accepts ACTION_SEND with type text/plain.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities( intent , 0 );

            if (null != resolveInfoList) {

                for (int i = 0 , size = resolveInfoList.size( ); i < size; i++) {

                    ResolveInfo rInfo = resolveInfoList.get( i );

                    String name = rInfo.activityInfo.name;

                    // Four activity class names are held apart so they can head the list. If one
                    // matches twice, the later match overwrites the earlier.
                    if (name.equals( "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias" )) {
                        facebookApp = new ShareAppInfo( rInfo.loadIcon( packageManager ) , rInfo.loadLabel( packageManager ).toString( ) );
                        facebookApp.packageName = rInfo.activityInfo.packageName;
                    } else if (name.equals( "com.whatsapp.ContactPicker" )) {
                        whatsApp = new ShareAppInfo( rInfo.loadIcon( packageManager ) , rInfo.loadLabel( packageManager ).toString( ) );
                        whatsApp.packageName = rInfo.activityInfo.packageName;
                    } else if (name.equals( "com.twitter.android.composer.ComposerActivity" )) {
                        twitterApp = new ShareAppInfo( rInfo.loadIcon( packageManager ) , rInfo.loadLabel( packageManager ).toString( ) );
                        twitterApp.packageName = rInfo.activityInfo.packageName;
                    } else if (name.equals( "com.bsb.hike.ui.ComposeChatActivity" )) {
                        hikeApp = new ShareAppInfo( rInfo.loadIcon( packageManager ) , rInfo.loadLabel( packageManager ).toString( ) );
                        hikeApp.packageName = rInfo.activityInfo.packageName;
                    } else {
                        ShareAppInfo otherApp = new ShareAppInfo( rInfo.loadIcon( packageManager ) , rInfo.loadLabel( packageManager ).toString( ) );
                        otherApp.packageName = rInfo.activityInfo.packageName;
                        apps.add( otherApp );
                    }
                }
            }

            // Order is whatsApp, facebookApp, twitterApp, hikeApp, then all others in query order.
            // A query of [X, facebook alias, Y, whatsapp] gives [whatsApp, facebookApp, X, Y].
            List<ShareAppInfo> ordered = new ArrayList<ShareAppInfo>( );
            if (whatsApp != null) ordered.add( whatsApp );
            if (facebookApp != null) ordered.add( facebookApp );
            if (twitterApp != null) ordered.add( twitterApp );
            if (hikeApp != null) ordered.add( hikeApp );
            ordered.addAll( apps );
            // Replaces the cache at once, so a second loader running at the same time adds no
            // duplicates.
            synchronized (cachedApps) {
                cachedApps.clear( );
                cachedApps.addAll( ordered );
            }

            // Posts the shared cache list itself, not the local copy.
            EventBus.getDefault( ).post( cachedApps );
        }
    }

    /**
     * Inner, non-static class, so it needs a ShareDialog instance; createViewHolder builds it with
     * dialog.new.
     */
    final class ShareAppViewHolder extends BaseHolder {

        ImageView iconView;
        TextView nameView;

        public ShareAppViewHolder(View itemView) {
            super( itemView );

            this.iconView = findView( R.id.iv_app_icon );
            this.nameView = findView( R.id.tv_app_name );
        }
    }

    /**
     * Called with the tapped package and the shared intent before that intent is aimed at the
     * package.
     */
    public interface OnShareIntentListener {
        void onIntentReady(String packageName , Intent intent);

    }

    /**
     * Receives the package instead of a launch, but only while handleInternally is true.
     */
    public interface OnAppSelectedListener {
        void onAppSelected(String packageName);
    }

    /**
     * Joined to its dialog, which createViewHolder uses to build the holder.
     */
    final class ShareAppAdapter extends SimpleListAdapter<ShareAppInfo , ShareAppViewHolder> {

        ShareDialog dialog;
        Context context;

        ShareAppAdapter(ShareDialog dialog) {
            this.dialog = dialog;
            // Starts with an empty list, so getItems().size() in onEventMainThread is 0 before the
            // first fill.
            this.items = new ArrayList<>( );
        }

        @Override
        protected ShareAppViewHolder createViewHolder(ViewGroup viewGroup , ShareAppInfo appInfo) {
            // Stores the parent's context each time a holder is made.
            this.context = viewGroup.getContext( );
            return this.dialog.new ShareAppViewHolder( this.inflateView( R.layout.item_system_share_app , viewGroup ) );
        }

        @Override
        protected void bindViewHolder(ShareAppViewHolder shareAppViewHolder , int position , ShareAppInfo shareAppInfo) {
            // The icon is set as the view background, not as its image drawable.
            shareAppViewHolder.iconView.setBackgroundDrawable( shareAppInfo.icon );
            shareAppViewHolder.nameView.setText( shareAppInfo.label );
        }
    }
}
