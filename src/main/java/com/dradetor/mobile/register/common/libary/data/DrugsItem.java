package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Drug record of eighteen string fields plus indexName. Both the Parcel form and the comma form
 * read by pares depend on one fixed field order.
 */
public class DrugsItem implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match DrugsItem(Parcel) exactly. Parcel strings carry no names, so swapping
	 * two writes shifts every later field. indexName is not written, so a parceled copy comes back
	 * with it null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(DA_EGNAME);
        dest.writeString(DA_CHNAME);
        dest.writeString(factorName);
	    dest.writeString(times);
	    dest.writeString(DA_CNAME);
	    dest.writeString(imageName);
	    dest.writeString(cef_no);
	    dest.writeString(sharp_no);
	    dest.writeString(tag);
	    dest.writeString(use_to);
	    dest.writeString(sideEffect);
	    dest.writeString(attitent);
	    dest.writeString(medType);
	    dest.writeString(statusType);
	    dest.writeString(component_content);
	    dest.writeString(color);
	    dest.writeString(contraindication);
	    dest.writeString(grade);
	}
	
	private DrugsItem(Parcel in) {
        // Read in the same order they were written.
		DA_EGNAME=in.readString();
		DA_CHNAME=in.readString();
		factorName=in.readString();
		times=in.readString();
		DA_CNAME=in.readString();
		imageName=in.readString();
		
		cef_no=in.readString();
		sharp_no=in.readString();
		tag=in.readString();
		use_to=in.readString();
		
		sideEffect=in.readString();
		attitent=in.readString();
		medType=in.readString();
		statusType=in.readString();
		
		component_content=in.readString();
		color=in.readString();
		contraindication=in.readString();
		grade=in.readString();

    }

	public String toString(){
			return DA_EGNAME
					+ "," + DA_CHNAME  
					+ "," + factorName 
					+ "," + times
		            + "," + DA_CNAME + "," + imageName
					+ "," + cef_no + sharp_no+","
					
					+ tag + ","+ use_to+","
					+ sideEffect + ","+ attitent+","
					+ medType + statusType + "," 
					+  component_content+","
					+ color+","
					+ contraindication+","
					+ grade		
					;
		}
	
	
	/**
	 * Android looks up CREATOR when unparceling, so it must stay public static final under this
	 * name.
	 */
	public static final Parcelable.Creator<DrugsItem> CREATOR
    = new Parcelable.Creator<DrugsItem>() {
		public DrugsItem createFromParcel(Parcel in) {
		    	return new DrugsItem(in);
		    }
	
		public DrugsItem[] newArray(int size) {
		    	return new DrugsItem[size];
		    }
	};

	public static Creator<DrugsItem> getCreator() {
		return CREATOR;
	}
	
	/**
	 * Used by pares and CREATOR paths that set fields afterwards. Every field starts null.
	 */
	public DrugsItem(){}

   /**
    * Builds and returns a new item from one comma-separated line and leaves this instance
    * unchanged. The line needs 18 fields in the order below, so no field value may contain a
    * comma.
    */
   public DrugsItem pares(String item){
		DrugsItem temp= new DrugsItem();
		
		// The limit -1 keeps trailing empty fields, so a line ending in empty values still yields
		// 18 tokens.
		String[] tokens = item.split(",", -1);
		temp.setDA_EGNAME(tokens[0]);
		temp.setDA_CHNAME(tokens[1]);
		temp.setFactorName(tokens[2]);
		
		temp.setTimes(tokens[3]);
		temp.setDA_CNAME(tokens[4]);
		temp.setImageName(tokens[5]);
		
		temp.setCef_no(tokens[6]);
		temp.setSharp_no(tokens[7]);
		temp.setTag(tokens[8]);
		temp.setUse_to(tokens[9]);
		
		temp.setSideEffect(tokens[10]);
		temp.setAttitent(tokens[11]);
		temp.setMedType(tokens[12]);
		temp.setStatusType(tokens[13]);
		
		temp.setComponent_content(tokens[14]);
		temp.setColor(tokens[15]);
		temp.setContraindication(tokens[16]);
		temp.setGrade(tokens[17]);
		
		return temp;
	}
   
     private String DA_EGNAME;
  	private String DA_CHNAME;
  	
  	private String factorName;
  	private String times;
  	private String DA_CNAME;
  	private String imageName;
  	
  	private String cef_no;
  	private String sharp_no;
  	private String tag;
  	private String use_to;
  	
  	private String sideEffect;
  	private String attitent;
  	private String medType;
  	private String statusType;
  	
  	private String component_content;
  	private String color;
  	private String contraindication;
  	private String grade;
  	
    /**
     * Set only through setIndexName. It is neither parceled nor parsed.
     */
    private String indexName;
                      

	/**
	 * @return the dA_EGNAME
	 */
	public String getDA_EGNAME() {
		return DA_EGNAME;
	}

	/**
	 * @return the dA_CHNAME
	 */
	public String getDA_CHNAME() {
		// Only this getter maps null to "". The other getters return null for unset fields.
		return ((DA_CHNAME !=null)?DA_CHNAME:"");
	}

	/**
	 * @return the factorName
	 */
	public String getFactorName() {
		return factorName;
	}

	/**
	 * @return the times
	 */
	public String getTimes() {
		return times;
	}

	/**
	 * @return the dA_CNAME
	 */
	public String getDA_CNAME() {
		return DA_CNAME;
	}

	/**
	 * @return the imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @return the cef_no
	 */
	public String getCef_no() {
		return cef_no;
	}

	/**
	 * @return the sharp_no
	 */
	public String getSharp_no() {
		return sharp_no;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the use_to
	 */
	public String getUse_to() {
		return use_to;
	}

	/**
	 * @return the sideEffect
	 */
	public String getSideEffect() {
		return sideEffect;
	}

	/**
	 * @return the attitent
	 */
	public String getAttitent() {
		return attitent;
	}

	/**
	 * @return the medType
	 */
	public String getMedType() {
		return medType;
	}

	/**
	 * @return the statusType
	 */
	public String getStatusType() {
		return statusType;
	}

	/**
	 * @return the component_content
	 */
	public String getComponent_content() {
		return component_content;
	}

	/**
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * @return the contraindication
	 */
	public String getContraindication() {
		return contraindication;
	}

	/**
	 * @return the grade
	 */
	public String getGrade() {
		return grade;
	}

	/**
	 * @param dA_EGNAME the dA_EGNAME to set
	 */
	public void setDA_EGNAME(String dA_EGNAME) {
		DA_EGNAME = dA_EGNAME;
	}

	/**
	 * @param dA_CHNAME the dA_CHNAME to set
	 */
	public void setDA_CHNAME(String dA_CHNAME) {
		DA_CHNAME = dA_CHNAME;
	}

	/**
	 * @param factorName the factorName to set
	 */
	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	/**
	 * @param times the times to set
	 */
	public void setTimes(String times) {
		this.times = times;
	}

	/**
	 * @param dA_CNAME the dA_CNAME to set
	 */
	public void setDA_CNAME(String dA_CNAME) {
		DA_CNAME = dA_CNAME;
	}

	/**
	 * @param imageName the imageName to set
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * @param cef_no the cef_no to set
	 */
	public void setCef_no(String cef_no) {
		this.cef_no = cef_no;
	}

	/**
	 * @param sharp_no the sharp_no to set
	 */
	public void setSharp_no(String sharp_no) {
		this.sharp_no = sharp_no;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param use_to the use_to to set
	 */
	public void setUse_to(String use_to) {
		this.use_to = use_to;
	}

	/**
	 * @param sideEffect the sideEffect to set
	 */
	public void setSideEffect(String sideEffect) {
		this.sideEffect = sideEffect;
	}

	/**
	 * @param attitent the attitent to set
	 */
	public void setAttitent(String attitent) {
		this.attitent = attitent;
	}

	/**
	 * @param medType the medType to set
	 */
	public void setMedType(String medType) {
		this.medType = medType;
	}

	/**
	 * @param statusType the statusType to set
	 */
	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	/**
	 * @param component_content the component_content to set
	 */
	public void setComponent_content(String component_content) {
		this.component_content = component_content;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * @param contraindication the contraindication to set
	 */
	public void setContraindication(String contraindication) {
		this.contraindication = contraindication;
	}

	/**
	 * @param grade the grade to set
	 */
	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * @return the indexName
	 */
	public String getIndexName() {
		return indexName;
	}

	/**
	 * @param indexName the indexName to set
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
    

	
}
