/*
 * Compares each gift's stored installed flag with whether its package is installed now, updates
 * the flag on the gift itself, and returns only the gifts whose state changed. With no application
 * available, the list comes back empty and nothing is updated.
 */
package app.gift.filter;

import android.app.Application;

import com.prisario.appwall.GiftEntity;

import app.util.AppHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityUtils;

public class InstalledStateFilter implements GiftFilter<List<GiftEntity>> {
    @Override
    public List<GiftEntity> filter(List<GiftEntity> gifts) {
        List<GiftEntity> data = new ArrayList<>();
        Application application = AppHolder.getInstance().getApplication();
        if (application != null) {
            for (GiftEntity gift : gifts) {
                boolean installed = ActivityUtils.isPackageInstalled(application, gift.getPackageName());
                if (gift.isInstalled() == installed) {
                    continue;
                }
                gift.setInstalled(installed);
                data.add(gift);
            }
        }
        return data;
    }
}
