/*
 * Response body that Gson fills with a single localizedQuestion string, read through its getter;
 * no setter is offered. equals, hashCode and toString all depend on that one string.
 */
package de.evvono.mobile_app.sdk.internal.generated.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Security question returned when the answer was wrong.
 */
public class SecurityQuestion {
  public static final String SERIALIZED_NAME_LOCALIZED_QUESTION = "localizedQuestion";
  /**
   * Filled from the JSON key localizedQuestion and left null when the key is absent.
   */
  @SerializedName(SERIALIZED_NAME_LOCALIZED_QUESTION)
  private String localizedQuestion;

  @ApiModelProperty(value = "")
  public String getLocalizedQuestion() {
    return localizedQuestion;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SecurityQuestion securityQuestion = (SecurityQuestion) o;
    // Two questions are equal when their strings match exactly or both are null.
    return Objects.equals(this.localizedQuestion, securityQuestion.localizedQuestion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localizedQuestion);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SecurityQuestion {\n");
    // Line breaks inside the question are indented four spaces so the printed block stays aligned.
    sb.append("    localizedQuestion: ").append(toIndentedString(localizedQuestion)).append("\n");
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
