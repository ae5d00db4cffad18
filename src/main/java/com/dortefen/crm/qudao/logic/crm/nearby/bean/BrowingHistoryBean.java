/*
 * Holds one browsing-history record and turns it into a RecordDetails list item.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.bean;

import java.io.Serializable;

public class BrowingHistoryBean  implements Serializable{
    
	 public String oppId;
	 public String hitword;
	 public String oppName;
	 public String source;
	 public String ownerId;
	 public String browingTime;
	
	 /**
	  * Does the same mapping as the bind-history record, except that browingTime supplies the
	  * time; the ITEM type and the empty second argument are fixed.
	  */
	 public RecordDetails toDetail(){
		RecordDetails detail = new RecordDetails(RecordDetails.ITEM, "");
	    detail.setTime(browingTime);
	    detail.setName(oppName);
	    detail.oppId = oppId;
	    detail.source = source;
	    detail.ownerId = ownerId;
	    detail.hitword = hitword;
	    return detail;
	}
}
