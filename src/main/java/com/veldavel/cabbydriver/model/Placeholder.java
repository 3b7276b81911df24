/*
 * Empty public class in the model package, with no fields or methods.
 */
package com.veldavel.cabbydriver.model;

public class Placeholder{
}
