/*
 * Fetches one folder by id with a GET through ApiService and hands the parsed Folder to the
 * callback.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Folder;

public class FolderService {
    public static void getFolder(int id, ApiServiceCallback<Folder> callback) {
        ApiService.apiRequest(ApiConstants.Services.folderURL(id), HttpRequestType.GET, true, callback);
    }
}
