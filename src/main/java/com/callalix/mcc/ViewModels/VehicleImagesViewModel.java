/*
 * Declares an empty class with no fields or methods, holding no state.
 */
package com.callalix.mcc.ViewModels;

public class VehicleImagesViewModel {
}
