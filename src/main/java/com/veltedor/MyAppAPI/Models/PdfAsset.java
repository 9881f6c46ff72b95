package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>PdfAsset represents the data present in the pdf asset</b><br>
 * Do not instantiate directly.
 */

public class PdfAsset implements JsonSerializableObject<PdfAsset>, JsonSerializableCollection<PdfAsset> {
    public int id;
    public String url;

    public PdfAsset(){
        super();
    }

    /**
     * Will return null if pdfObj is null. A non-null result does not guarantee that all the
     * object properties are set.
     */
    public static PdfAsset getPdfAsset(JsonObject pdfObj){
        if(pdfObj == null){
            return null;
        } else{
            return new PdfAsset(pdfObj);
        }
    }

    private PdfAsset(JsonObject pdfObj){
        super();
        this.deserialize(pdfObj);
    }

    public String getSimpleName() {
        // The file name in the url has the form <name>_<32 hex digit hash>.pdf;
        // strip the hash suffix to get <name>
        int index = url.lastIndexOf("/");
        // Without a "/" lastIndexOf returns -1, so the whole url is kept as the file name. url
        // must be non-null here or this throws.
        String filenameAndHash = url.substring(index + 1);
        // Only lowercase hex matches and the pattern is anchored to the end, so "report_" + 32 hex
        // digits + ".pdf" gives "report". An uppercase hash is left in place.
        Pattern hashPattern = Pattern.compile("_[0-9a-f]{32}.pdf$");
        Matcher matcher = hashPattern.matcher(filenameAndHash);
        if (matcher.find()) {
            // matcher.start() points at the underscore, so the underscore is dropped along with
            // the hash.
            filenameAndHash = filenameAndHash.substring(0, matcher.start());
        }
        return filenameAndHash;
    }

    @Override
    public PdfAsset deserialize(JsonObject elem) {
        // A null object leaves id and url unchanged.
        if (elem == null) {
            return this;
        }
        JsonParseHelper elemHelper = new JsonParseHelper(elem);
        this.id = elemHelper.getAsInt("Id");
        this.url = elemHelper.getAsString("Url");
        return this;
    }

    @Override
    public List<PdfAsset> deserializeCollection(JsonArray elems) {
        return JsonParseHelper.deserializeArray(elems, PdfAsset.class);
    }
}
