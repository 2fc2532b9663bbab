/*
 * Extends UserCredit with a SpaceMessage list that starts as an empty Vector and a News list that
 * starts null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.News;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserCreditMessage extends UserCredit{
    public List<SpaceMessage> messages = new Vector<SpaceMessage>();
    public List<News> news;
}
