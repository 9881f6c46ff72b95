package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.List;

/**
 * Caches the list of industries so industry ids can be turned into names without a request.
 */
public class IndustriesManager {

    private static List<Industry> industries;

    /**
     * Fetches every industry and keeps the list. A failed fetch keeps the previous list.
     */
    public static void getIndustries(final ApiServiceCollectionCallback<Industry> callback) {
        MembersService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> collection, ApiServiceErrorInfo error) {
                if (collection != null)
                    industries = collection;

                callback.result(collection, error);
            }
        });
    }

    /**
     * The cached industries whose ids are in the list, in the cache's order. Answers from the
     * cache only, so it is empty until getIndustries has succeeded; never null.
     */
    public static List<Industry> getIndustriesForIds(final List<Integer> industryIds) {
        return CollectionUtilities.where(industries, new CollectionUtilities.Predicate<Industry>() {
            @Override
            public boolean evaluate(Industry industry) {
                return industryIds != null && industryIds.contains(industry.id);
            }
        });
    }
}
