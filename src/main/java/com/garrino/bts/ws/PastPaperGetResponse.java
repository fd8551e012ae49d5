/*
 * Body of the documents request, whose data list holds the returned documents.
 */
package com.garrino.bts.ws;

import com.garrino.bts.screens.home.pages.categories.model.Document;

import java.util.List;

public class PastPaperGetResponse
{
    public List<Document> data;
}
