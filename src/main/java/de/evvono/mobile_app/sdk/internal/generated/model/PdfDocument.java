/*
 * Carries one PDF as a base64 text string plus its filename and an optional label, for Gson to map
 * to and from JSON. The content stays encoded, and nothing here decodes it or checks that it is
 * valid base64. Fields are set through chaining methods returning this or through setters, and
 * equals, hashCode and toString use all three.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class PdfDocument {
  public static final String SERIALIZED_NAME_CONTENT_AS_BASE64 = "contentAsBase64";
  @SerializedName(SERIALIZED_NAME_CONTENT_AS_BASE64)
  private String contentAsBase64;

  public static final String SERIALIZED_NAME_FILENAME = "filename";
  @SerializedName(SERIALIZED_NAME_FILENAME)
  private String filename;

  public static final String SERIALIZED_NAME_LABEL = "label";
  @SerializedName(SERIALIZED_NAME_LABEL)
  private String label;


  /**
   * Stores the string as given; turning it into bytes is left to the caller, e.g. with
   * java.util.Base64.
   */
  public PdfDocument contentAsBase64(String contentAsBase64) {
    
    this.contentAsBase64 = contentAsBase64;
    return this;
  }

   /**
   * PDF document file content as base64 string.
   * @return contentAsBase64
  **/
  @ApiModelProperty(required = true, value = "PDF document file content as base64 string.")
  public String getContentAsBase64() {
    return contentAsBase64;
  }

  public void setContentAsBase64(String contentAsBase64) {
    this.contentAsBase64 = contentAsBase64;
  }


  public PdfDocument filename(String filename) {
    
    this.filename = filename;
    return this;
  }

   /**
   * Filename of PDF document.
   * @return filename
  **/
  @ApiModelProperty(required = true, value = "Filename of PDF document.")
  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }


  public PdfDocument label(String label) {
    
    this.label = label;
    return this;
  }

   /**
   * [optional] label, which can be used instead of filename 
   * @return label
  **/
  @ApiModelProperty(value = "[optional] label, which can be used instead of filename ")
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PdfDocument pdfDocument = (PdfDocument) o;
    // Compares the full content string, so two documents with the same bytes but different base64
    // text, such as added line breaks, are not equal.
    return Objects.equals(this.contentAsBase64, pdfDocument.contentAsBase64) &&
        Objects.equals(this.filename, pdfDocument.filename) &&
        Objects.equals(this.label, pdfDocument.label);
  }

  @Override
  public int hashCode() {
    // Hashes the whole content string, so the first call costs time in proportion to the document
    // size; String caches its own hash after that.
    return Objects.hash(contentAsBase64, filename, label);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class PdfDocument {\n");
    
    // Appends the full base64 content, so the output is as long as the encoded document.
    sb.append("    contentAsBase64: ").append(toIndentedString(contentAsBase64)).append("\n");
    sb.append("    filename: ").append(toIndentedString(filename)).append("\n");
    sb.append("    label: ").append(toIndentedString(label)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
