/*
 * Cash is a concrete, instantiable Payment that declares no members of its own.
 */
package shop;

public class Cash implements Payment {
}
