package com.veltedor.MyAppUI.News;

/**
 * Implemented by screens that open the links tapped inside their content.
 */
public interface IClickableLinkHandler {
    void onLinkClicked(String urlString);
}
