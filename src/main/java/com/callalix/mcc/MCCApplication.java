package com.callalix.mcc;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import com.callalix.mcc.BroadcastReceivers.NetworkChangeReceiver;
import com.callalix.mcc.Models.SymbolDetails;
import com.callalix.mcc.Models.SymbolImageDetail;
import com.callalix.mcc.Network.WebServiceFactory;
import com.callalix.mcc.Services.RouteLocationUpdateService;
import com.callalix.mcc.Utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: sets up the image loader, the server's base URL and the network-change
 * receiver, holds the details of the marks being edited and starts route recording.
 */
public class MCCApplication extends Application {

    public static class Fonts {
        public static Typeface APP_FONT = Typeface.DEFAULT;
    }

    private final HashMap<String, SymbolDetails> symbols = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader must be initialised here, before any screen asks
        // ImageLoader.getInstance() to show an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // -1 means no saved choice, so the default base URL stays. A saved index must fit
        // R.array.company_urls, or the lookup throws.
        int urlIndex = AppUtils.getUrlIndex(this, -1);
        if (urlIndex > -1) {
            WebServiceFactory.changeApiBaseUrl(getResources().getStringArray(R.array.company_urls)[urlIndex]);
        }
        // Registered for the whole process and never unregistered here.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addSymbol(String id, SymbolDetails details) {
        symbols.put(id, details);
    }

    /**
     * Starts with an empty description and no images, and replaces any details already held under
     * this id.
     */
    public void addSymbol(int markerType, String id) {
        symbols.put(id, new SymbolDetails(markerType, "", new ArrayList<SymbolImageDetail>()));
    }

    public SymbolDetails getSymbolById(String id) {
        return symbols.get(id);
    }

    public void removeSymbol(String id) {
        symbols.remove(id);
    }

    public void startRouteRecordServices() {
        startService(new Intent(this, RouteLocationUpdateService.class));
    }

    /**
     * stopService ends the service however many times it was started.
     */
    public void stopRouteRecordServices() {
        stopService(new Intent(this, RouteLocationUpdateService.class));
    }
}
