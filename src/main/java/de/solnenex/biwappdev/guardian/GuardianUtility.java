/*
 * Stores lists of integer ids in shared preferences as comma-separated strings and reads them
 * back, for the guardian's subscribed channels and for the ids of received news. storeIntegerArray
 * and getIntegerArray write and read this format; the other methods build on those two.
 */
package de.solnenex.biwappdev.guardian;

import android.content.Context;
import android.content.SharedPreferences;

import de.solnenex.biwappdev.R;
import de.solnenex.biwappdev.model.Category;

import java.util.ArrayList;

public class GuardianUtility {

    /**
     * Each id is written followed by a comma, so [4, 7] becomes "4,7," and an empty list becomes
     * the empty string.
     */
    public static void storeIntegerArray(ArrayList<Integer> channelIds, Context context, String key) {
        int[] channels = new int[channelIds.size()];
        for (int i = 0; i < channelIds.size(); i++) {
            channels[i] = channelIds.get(i);
        }
        StringBuilder sb = new StringBuilder();
        for (int channel : channels) {
            sb.append(channel).append(",");
        }
        String channelString = sb.toString();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        prefs.edit().putString(key, channelString).apply();
    }

    /**
     * Keeps only the ids of activated categories, in list order.
     */
    public static ArrayList<Integer> subscriptionsToIntList(ArrayList<Category> categoryList) {
        ArrayList<Integer> intArray = new ArrayList<>();
        for (Category category : categoryList) {
            if (category.getActivated()) {
                intArray.add(category.getId());
            }
        }
        return intArray;
    }

    /**
     * split drops the trailing empty piece, so "4,7," reads as {4, 7}. A missing key or an empty
     * string gives one empty piece and reads as {0}, and an empty piece inside the string stays 0.
     */
    public static int[] getIntegerArray(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        String channelsString = prefs.getString(key, "");
        String[] channelStrings = channelsString.split(",");
        int[] ints = new int[channelStrings.length];
        for (int i = 0; i < channelStrings.length; i++) {
            if (!channelStrings[i].equals("")) {
                ints[i] = Integer.parseInt(channelStrings[i]);
            }
        }
        return ints;
    }

    public static boolean categoryIsSubscribed(Context context, int catId) {
        int[] subscriptions = GuardianUtility.getIntegerArray(context, context.getString(R.string.guardian_channels));
        boolean contains = intArrayContainsKey(subscriptions, catId);
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        // no channels stored yet counts as subscribed; a stored empty list subscribes to none
        if (contains || !prefs.contains(context.getString(R.string.guardian_channels))) {
            return true;
        }
        return false;
    }

    /**
     * Example: a stored "" reads as {0}, the 0 is removed, and id 5 is stored as "5,". An id
     * already present returns early, and id 0 is never added.
     */
    public static void storeIdInLocalNewsArray(int id, Context context) {
        int[] receivedNewsIds = GuardianUtility.getIntegerArray(context, context.getString(R.string.guardian_received_news));
        if(intArrayContainsKey(receivedNewsIds,id)) return;
        ArrayList<Integer> localNewsIds = integerArrayToList(receivedNewsIds);
        // remove(Integer) removes the value 0, not the element at index 0, which clears the
        // placeholder that an empty stored list reads as.
        localNewsIds.remove(Integer.valueOf(0));
        if(id != 0 && ! localNewsIds.contains(id)) localNewsIds.add(id);
        storeIntegerArray(localNewsIds, context, context.getString(R.string.guardian_received_news));
    }

    public static ArrayList<Integer> integerArrayToList(int[] array) {
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        for (int integer : array) {
            integerArrayList.add(integer);
        }
        return integerArrayList;
    }

    /**
     * Linear scan that returns true on the first match.
     */
    public static boolean intArrayContainsKey(int[] arrayAsList, int key) {
        for (int anArrayAsList : arrayAsList) {
            if (anArrayAsList == key) {
                return true;
            }
        }
        return false;
    }
}
