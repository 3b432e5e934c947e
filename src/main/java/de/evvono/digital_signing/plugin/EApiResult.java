package de.evvono.digital_signing.plugin;

/**
 * The outcome of an API call. Every value other than SUCCESS names a failure category.
 */
public enum EApiResult {
    // fine
    SUCCESS,
    // illegal parameter values
    ILLEGAL_ARGUMENT,
    // server denies authentication attempt
    AUTHENTICATION_FAILED,
    // server reports an ACCESS_DENIED
    ACCESS_DENIED,
    // userActionId not found on server
    USERACTION_NOT_FOUND,
    // user action state is not correct for the call
    ILLEGAL_STATE,
    // session did expire
    SESSION_EXPIRED,
    // 5xx server error
    IO_500,
    // generic IO exception
    GENERIC_IO,
    // error when serializing or deserializing JSON
    DOMAIN_CONVERT_FAILED,
    // a mandatory legal term was not accepted
    LEGAL_TERM_REQUIRED_MISSING,
    IO,
    // user action is still unfinished
    USER_ACTION_NOT_FINISHED,
    // the tan cannot be sent
    TAN_DELIVERY_FAILED,
    // the tan is incorrect
    TAN_INCORRECT,
    // the tan is in an illegal state
    TAN_ILLEGAL_STATE,
    // security question is incorrect
    SECURITY_QUESTION_FAILED,
    // the joint user action is locked
    JOINT_USERACTION_LOCKED;

}
