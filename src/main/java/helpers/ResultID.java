/*
 * Identifies a result by four strings (method, classifier, approach and preprocessing option) and
 * serves as a value key through equals and hashCode. The three-argument constructor sets the
 * approach to an empty string.
 */
package helpers;

public class ResultID {
	
	private String method;
	private String approach;
	private String classifier;
	private String preprocessingOption;
	
	public ResultID( String method , String classifier , String preprocessingOption ){
		this( method , classifier , preprocessingOption , "" );
	}
	
	
	public ResultID( String method , String classifier , String preprocessingOption , String approach ){
		setMethod( method );
		setClassifier( classifier );
		setApproach( approach );
		setPreprocessingOption( preprocessingOption );
	}
	
	
	/**
	 * Returns the ID fields separated by spaces.
	 */
	@Override
	public String toString () {
		return getMethod() + " " + getClassifier() + " " + getApproach() + " " + getPreprocessingOption();
	}
	
	/**
	 * Returns <b>true</b> if the current results ID is equal to the given one and <b>false</b> otherwise.
	 */
	@Override
	public boolean equals( Object obj ) {
		if( !( obj instanceof ResultID ) )
			return false;
		ResultID resultID = ( ResultID )obj;
	    // Two IDs match only when all four strings are equal, case included.
	    return resultID.getMethod().equals( this.method ) &&
	    	   resultID.getClassifier().equals( this.classifier ) &&
	           resultID.getApproach().equals( this.approach ) &&
	           resultID.getPreprocessingOption().equals( this.preprocessingOption );
	}
	
	
	@Override
	public int hashCode()
	{	    
	    // Multiplying the four string hashes keeps hashCode consistent with equals; the product
	    // may overflow and wrap, and IDs whose field values are swapped get the same hash. The
	    // setters change these fields, so an ID already used as a map key must not be changed, or
	    // lookups will miss it.
	    return method.hashCode() * classifier.hashCode() * approach.hashCode() * preprocessingOption.hashCode();
	}
	
	
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getApproach() {
		return approach;
	}
	public void setApproach(String approach) {
		this.approach = approach;
	}
	public String getClassifier() {
		return classifier;
	}
	public void setClassifier(String classifier) {
		this.classifier = classifier;
	}
	public String getPreprocessingOption() {
		return preprocessingOption;
	}
	public void setPreprocessingOption(String preprocessingOption) {
		this.preprocessingOption = preprocessingOption;
	}

}
