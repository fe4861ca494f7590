package com.tms.android;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: a Resources made without a class loader (appcompat's TintResources) loads drawable classes
 * through the system class loader, which on a phone holds the framework; under Robolectric that is the
 * sandbox's loader (registered in robolectric.properties).
 */
@Implements(Resources.class)
public class ShadowSandboxResources extends ShadowResources {

	@RealObject
	private Resources resources;

	@Implementation
	protected void __constructor__(ClassLoader classLoader) {
		Shadow.invokeConstructor(Resources.class, resources, ClassParameter.from(ClassLoader.class,
				classLoader == null ? Resources.class.getClassLoader() : classLoader));
	}
}
