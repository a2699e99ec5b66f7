/*
 * Adapter that reaches Minecraft and Fabric APIs through reflection, probing for constructors,
 * factories and fields by shape and name rather than linking to them directly. It builds key
 * mappings together with their category, and registers them through the Fabric key-mapping helper.
 * It reads and writes options such as weather radius, cloud range and particles, and attaches a
 * HUD callback through whichever Fabric HUD registry is present. The category found by keyCategory
 * is cached in two static fields, and later key mappings reuse it. Most probes that fail fall back
 * to defaults or return false; key creation and registration instead throw IllegalStateException.
 */
package com.alrera.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.alrera.AlreRa;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ClientCompat {
	/**
	 * Set only when a category came from a factory, constructor or static field; the String and
	 * enum branches leave both fields unchanged.
	 */
	private static Class<?> registeredCategoryType;
	private static Object registeredCategory;

	public static KeyMapping createKeyMapping(String translationKey, int code) {
		try {
			// Picks the first declared constructor shaped (String, InputConstants.Type, int, X);
			// its fourth parameter type decides how keyCategory builds the category.
			for (Constructor<?> constructor : KeyMapping.class.getDeclaredConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				if (params.length == 4
					&& params[0] == String.class
					&& params[1] == InputConstants.Type.class
					&& params[2] == int.class) {
					Object category = keyCategory(params[3]);
					constructor.setAccessible(true);
					return (KeyMapping) constructor.newInstance(
						translationKey, keyboardType(), code, category);
				}
			}
		} catch (ReflectiveOperationException exception) {
			throw new IllegalStateException("Unable to create AlreRa key mapping", exception);
		}
		// Reached when no constructor has that four-parameter shape.
		throw new IllegalStateException("No compatible KeyMapping constructor was found.");
	}

	private static Object keyCategory(Class<?> categoryType) throws ReflectiveOperationException {
		// A String category type receives the translation key of the built-in miscellaneous
		// category.
		if (categoryType == String.class) return "key.categories.misc";
		// Reusing the cached object means the factory or constructor below runs only for the first
		// mapping, and every later mapping shares that one category.
		if (categoryType == registeredCategoryType && registeredCategory != null && categoryType.isInstance(registeredCategory)) {
			return registeredCategory;
		}

		if (categoryType.isEnum()) {
			// Throws IllegalArgumentException if the enum has no MISC constant.
			return Enum.valueOf((Class) categoryType, "MISC");
		}

		// First tries a static one-argument register, create or of method that returns the
		// category type. Its argument is an identifier for alrera:main.
		for (Method method : categoryType.getDeclaredMethods()) {
			String name = method.getName();
			if ((name.equals("register") || name.equals("create") || name.equals("of"))
				&& Modifier.isStatic(method.getModifiers())
				&& method.getParameterCount() == 1
				&& categoryType.isAssignableFrom(method.getReturnType())) {
				// Null here means the parameter type is String or has no usable factory, so this
				// candidate is skipped.
				Object id = createIdentifierForType(method.getParameterTypes()[0], "alrera", "main");
				if (id != null) {
					method.setAccessible(true);
					Object category = method.invoke(null, id);
					if (categoryType.isInstance(category)) {
						registeredCategoryType = categoryType;
						registeredCategory = category;
						return category;
					}
				}
			}
		}
		// Next tries any one-argument constructor that can take an identifier built the same way.
		for (Constructor<?> constructor : categoryType.getDeclaredConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			if (params.length == 1) {
				Object id = createIdentifierForType(params[0], "alrera", "main");
				if (id != null) {
					constructor.setAccessible(true);
					Object category = constructor.newInstance(id);
					if (categoryType.isInstance(category)) {
						registeredCategoryType = categoryType;
						registeredCategory = category;
						return category;
					}
				}
			}
		}

		// Last resort: the first public static field, among these names, whose type fits the
		// category type.
		for (String fieldName : new String[] {"MISC", "GAMEPLAY", "MOVEMENT", "INVENTORY", "MULTIPLAYER"}) {
			try {
				Field field = categoryType.getField(fieldName);
				if (Modifier.isStatic(field.getModifiers()) && categoryType.isAssignableFrom(field.getType())) {
					Object category = field.get(null);
					registeredCategoryType = categoryType;
					registeredCategory = category;
					return category;
				}
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldException("No compatible KeyMapping.Category factory, constructor, or built-in category was found.");
	}

	/**
	 * Builds an identifier of an unknown type by checking its static methods before its
	 * constructors. It returns null when the type is String or has no matching shape, and callers
	 * treat null as no match.
	 */
	private static Object createIdentifierForType(Class<?> identifierType, String namespace, String path) throws ReflectiveOperationException {
		if (identifierType == String.class) return null;

		String fullId = namespace + ":" + path;

		for (Method method : identifierType.getDeclaredMethods()) {
			if (!Modifier.isStatic(method.getModifiers()) || !identifierType.isAssignableFrom(method.getReturnType())) {
				continue;
			}

			Class<?>[] params = method.getParameterTypes();
			String name = method.getName();
			boolean namespacePath = params.length == 2
				&& params[0] == String.class
				&& params[1] == String.class;
			boolean singleString = params.length == 1 && params[0] == String.class;
			// Methods are taken in getDeclaredMethods order, so whichever matching method comes
			// first decides between the two-string and the "namespace:path" form.
			if ((name.equals("fromNamespaceAndPath") || name.equals("of")) && namespacePath) {
				method.setAccessible(true);
				return method.invoke(null, namespace, path);
			}
			// The single-string form receives the combined id, for example "alrera:main".
			if ((name.equals("parse") || name.equals("of")) && singleString) {
				method.setAccessible(true);
				return method.invoke(null, fullId);
			}
		}

		for (Constructor<?> constructor : identifierType.getDeclaredConstructors()) {
			Class<?>[] params = constructor.getParameterTypes();
			if (params.length == 2 && params[0] == String.class && params[1] == String.class) {
				constructor.setAccessible(true);
				return constructor.newInstance(namespace, path);
			}
			if (params.length == 1 && params[0] == String.class) {
				constructor.setAccessible(true);
				return constructor.newInstance(fullId);
			}
		}

		return null;
	}

	public static InputConstants.Type keyboardType() { return InputConstants.Type.KEYSYM; }
	/**
	 * GLFW key codes, F6 through F10 in order (295 to 299); AlreRaClient binds the toggle to F8
	 * (297) and the PvP kit to F9 (298).
	 */
	public static int keyF6() { return 295; }
	public static int keyF7() { return 296; }
	public static int keyF8() { return 297; }
	public static int keyF9() { return 298; }
	public static int keyF10() { return 299; }

	public static Screen currentScreen(Minecraft client) {
		return client.gui.screen();
	}

	/**
	 * Falls back to 64 when the options class has no weatherRadius accessor or its value is not a
	 * Number.
	 */
	public static int getWeatherRadius(Minecraft client) { return getIntOption(client, "weatherRadius", 64); }
	public static void setWeatherRadius(Minecraft client, int value) { setOption(client, "weatherRadius", value); }
	public static int getCloudRange(Minecraft client) { return getIntOption(client, "cloudRange", 2); }
	public static void setCloudRange(Minecraft client, int value) { setOption(client, "cloudRange", value); }

	public static Object getParticles(Minecraft client) { return client.options.particles().get(); }

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void setParticles(Minecraft client, Object value) {
		// A null value leaves the option unchanged.
		if (value == null) return;
		OptionInstance option = client.options.particles();
		option.set(value);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void setParticlesDecreased(Minecraft client) {
		Object current = getParticles(client);
		// Acts only when the particles option holds an enum value; otherwise nothing changes.
		if (current == null || !current.getClass().isEnum()) return;
		try {
			// Throws IllegalArgumentException, logged below, when the enum has no DECREASED
			// constant.
			Object decreased = Enum.valueOf((Class) current.getClass(), "DECREASED");
			setParticles(client, decreased);
		} catch (IllegalArgumentException exception) {
			AlreRa.LOGGER.warn("AlreRa could not resolve DECREASED particle status.", exception);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static <T extends Enum<T>> Class<T> cast(Class<?> type) { return (Class<T>) type; }

	/**
	 * Registers through Fabric's KeyMappingHelper when it is on the classpath. If the helper
	 * returns a KeyMapping, that instance is used; otherwise the mapping passed in is.
	 */
	public static KeyMapping registerControlCompat(KeyMapping mapping) {
		String[] helperCandidates = {
			"net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper",
		};
		String[] registerMethods = {"registerKeyMapping"};
		for (String helperClassName : helperCandidates) {
			try {
				Class<?> helperClass = Class.forName(helperClassName);
				for (String registerMethod : registerMethods) {
					try {
						Method registration = helperClass.getMethod(registerMethod, KeyMapping.class);
						Object registered = registration.invoke(null, mapping);
						return registered instanceof KeyMapping registeredMapping ? registeredMapping : mapping;
					} catch (NoSuchMethodException ignored) {
					}
				}
			} catch (ClassNotFoundException ignored) {
			} catch (ReflectiveOperationException exception) {
				// The method exists but invoking it failed, which is treated as fatal.
				throw new IllegalStateException("Unable to register a AlreRa key mapping with Fabric API.", exception);
			}
		}
		throw new IllegalStateException("No compatible Fabric key mapping helper was found for this Minecraft version.");
	}

	/**
	 * Tries the newer HUD element registry first, then the older callback event, and only logs a
	 * warning if both fail.
	 */
	public static void registerHud() {
		if (tryRegisterModernHud()) return;
		if (tryRegisterLegacyHud()) return;
		AlreRa.LOGGER.warn("AlreRa HUD registration is unavailable on this Minecraft/Fabric lane.");
	}

	private static int getIntOption(Minecraft client, String accessorName, int fallback) {
		try {
			Object option = invokeOptionAccessor(client, accessorName);
			Object value = option.getClass().getMethod("get").invoke(option);
			// A value that is not a Number raises ClassCastException, which also yields the
			// fallback.
			return ((Number) value).intValue();
		} catch (ReflectiveOperationException | ClassCastException exception) {
			return fallback;
		}
	}

	private static void setOption(Minecraft client, String accessorName, int value) {
		try {
			Object option = invokeOptionAccessor(client, accessorName);
			// Looks up set(Object), which a generic option's set method matches after erasure; the
			// int is passed boxed as an Integer. Any reflective failure is ignored, leaving the
			// option unchanged.
			option.getClass().getMethod("set", Object.class).invoke(option, value);
		} catch (ReflectiveOperationException ignored) {
		}
	}

	private static Object invokeOptionAccessor(Minecraft client, String accessorName) throws ReflectiveOperationException {
		Method accessor = client.options.getClass().getMethod(accessorName);
		return accessor.invoke(client.options);
	}

	private static boolean tryRegisterModernHud() {
		try {
			Class<?> registryClass = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
			Object id = createIdentifier("alrera", "status");
			if (id == null) return false;
			Method methodChosen = null;
			// Takes the first public addLast with two parameters. Its second parameter type is the
			// element interface that the proxy then implements.
			for (Method method : registryClass.getMethods()) {
				if (method.getName().equals("addLast") && method.getParameterCount() == 2) {
					methodChosen = method;
					break;
				}
			}
			if (methodChosen == null) return false;
			Class<?> elementClass = methodChosen.getParameterTypes()[1];
			// Every call on the proxy, whatever the method, is forwarded to renderHudCallback and
			// answered with null.
			Object element = java.lang.reflect.Proxy.newProxyInstance(
				elementClass.getClassLoader(),
				new Class<?>[] {elementClass},
				(proxy, method, args) -> {
					renderHudCallback(args);
					return null;
				});
			methodChosen.invoke(null, id, element);
			return true;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	private static boolean tryRegisterLegacyHud() {
		try {
			Class<?> callbackClass = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
			Field eventField = callbackClass.getField("EVENT");
			Object event = eventField.get(null);
			// The register method is looked up with the callback interface as its parameter type,
			// so the proxy below implements that interface.
			Method registerCallback = event.getClass().getMethod("register", callbackClass);
			Object callback = java.lang.reflect.Proxy.newProxyInstance(
				callbackClass.getClassLoader(),
				new Class<?>[] {callbackClass},
				(proxy, method, args) -> {
					renderHudCallback(args);
					return null;
				});
			registerCallback.invoke(event, callback);
			return true;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return false;
		}
	}

	/**
	 * Treats the first callback argument as the draw context and the second, if present, as the
	 * frame delta; with no arguments, nothing is drawn.
	 */
	private static void renderHudCallback(Object[] args) {
		if (args == null || args.length == 0) return;
		Object context = args[0];
		Object delta = args.length > 1 ? args[1] : null;
		PerformanceHud.renderCompat(context, delta);
	}

	/**
	 * Tries the fromNamespaceAndPath factory first and falls back to a two-string constructor. If
	 * neither the factory nor that constructor exists, NoSuchMethodException propagates to the
	 * caller. Returns null only when the class itself is absent.
	 */
	private static Object createIdentifier(String namespace, String path) throws ReflectiveOperationException {
		String[] candidates = {"net.minecraft.resources.Identifier"};
		for (String candidate : candidates) {
			try {
				Class<?> type = Class.forName(candidate);
				try {
					Method fromNamespaceAndPath = type.getMethod("fromNamespaceAndPath", String.class, String.class);
					return fromNamespaceAndPath.invoke(null, namespace, path);
				} catch (NoSuchMethodException ignored) {
					Constructor<?> constructor = type.getDeclaredConstructor(String.class, String.class);
					constructor.setAccessible(true);
					return constructor.newInstance(namespace, path);
				}
			} catch (ClassNotFoundException ignored) {
			}
		}
		return null;
	}

	public static void setScreen(Minecraft client, Screen screen) {
		client.gui.setScreen(screen);
	}

	public static boolean isHudHidden(Minecraft client) {
		return client.gui.hud.isHidden();
	}

	public static void setOverlayMessage(Minecraft client, Component message, boolean animate) {
		client.gui.hud.setOverlayMessage(message, animate);
	}

	private ClientCompat() {
	}
}
