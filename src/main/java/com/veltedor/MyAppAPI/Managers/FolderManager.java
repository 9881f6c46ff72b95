/*
 * Fetches a folder through FolderService and passes the result and error to the caller's callback
 * unchanged.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Services.FolderService;

public class FolderManager {

    public static void getFolder(int folderId, final ApiServiceCallback<Folder> callback) {
        FolderService.getFolder(folderId, new ApiServiceCallback<Folder>() {
            @Override
            public void result(Folder result, ApiServiceErrorInfo errorInfo) {
                callback.result(result, errorInfo);
            }
        });
    }
}
