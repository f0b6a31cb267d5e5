/*
 * Appends extra DexFile entries to a class loader's DexPathList on API 14 and above, so classes in
 * them are found after the loader's existing entries. install reads pathList.dexElements by
 * reflection and builds one Element per DexFile, first through one of several known Element
 * constructors and, if none works, through DexPathList.makeDexElements. It then writes back a
 * longer array with the new elements at the end. findField and findMethod search the class
 * hierarchy and cache what they find in static maps, and CachedReflection keeps the constructor or
 * method that worked once, so later installs skip the search.
 */
package com.alibaba.android.multidex;

import android.os.Build;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * This class organizes additional Dex Files into a {@link ClassLoader}
 * instance so that they will be checked when performing resolution of classes.
 *
 */
final class MultiDexInstaller {

	private static final HashMap<String, Method> methodCache = new HashMap<>();
	private static final HashMap<String, Field> fieldCache = new HashMap<>();

    /**
     * Synchronized on the class, which also serialises use of the CachedReflection statics; below
     * API 14 the call returns without doing anything.
     */
    public static synchronized void install(ClassLoader loader,
            List<DexFile> additionalClassPathEntries,
            File optimizedDirectory)
                    throws IllegalAccessException, NoSuchFieldException {
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		Object pathList = findField(loader, "pathList").get(loader);
    		Field dexElementsField = findField(pathList, "dexElements");
    		Object[] dexElements = (Object[]) dexElementsField.get(pathList);
    		Object[] elements = null;
    		try {
    			Class<?> elementClass = loader.loadClass("dalvik.system.DexPathList$Element");
    			// The constructor cached by an earlier install is reused; otherwise three
    			// signatures are tried in order, and each failure is appended to sb for the error
    			// message.
    			Constructor<?> constructor = CachedReflection.cachedConstructor;
    			StringBuilder sb = new StringBuilder();
    			if(constructor == null){
    				constructor = CachedReflection.findConstructor(elementClass,
    						new Class<?>[]{File.class, boolean.class, File.class, DexFile.class}, sb);
    			}
    			if(constructor == null){
    				constructor = CachedReflection.findConstructor(elementClass,
    						new Class<?>[]{File.class, ZipFile.class, DexFile.class}, sb);
    			}
    			if(constructor == null){
    				constructor = CachedReflection.findConstructor(elementClass,
    						new Class<?>[]{File.class, File.class, DexFile.class}, sb);
    			}
    			// Nothing matched, so the actual constructors are listed and a RuntimeException is
    			// thrown; the catch below takes it, so control moves on to makeElements rather
    			// than leaving install.
    			if(constructor == null){
    				sb.append("valid Constructors:\n");
    				Constructor<?>[] constructors = elementClass.getDeclaredConstructors();
    				for(Constructor<?> c : constructors){
    					Class<?>[] paramTypes = c.getParameterTypes();
    					sb.append("<init>(");
    					for(Class<?> cc : paramTypes){
    						sb.append(cc.getName()).append(",");
    					}
    					sb.append(")\n");
    				}
    				throw new RuntimeException(sb.toString());
    			}
    			CachedReflection.cachedConstructor = constructor;
    			Class<?>[] pts = constructor.getParameterTypes();
    			elements = new Object[additionalClassPathEntries.size()];
    			for(int i=0;i<additionalClassPathEntries.size();i++){
    				// A length of 3 covers both three-argument forms, so null fills the ZipFile or
    				// second File slot; the four-argument form gets false and null for its middle
    				// arguments.
    				if(pts.length == 3){
    					elements[i] = constructor.newInstance(new File(""), null, additionalClassPathEntries.get(i));
    				}else{
    					elements[i] = constructor.newInstance(new File(""), false, null, additionalClassPathEntries.get(i));
    				}
    			}
    		} catch (Exception e1) {
    			e1.printStackTrace();
    			// Resetting to null keeps a partly filled array from being used and sends control
    			// to the makeDexElements fallback.
    			elements = null;
    		}
    		if(elements == null){
    			try{
    				elements = CachedReflection.makeElements(pathList, additionalClassPathEntries, optimizedDirectory);
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    		// Exactly one element per DexFile is required, so a fallback that returned a different
    		// count fails here instead of corrupting the path list.
    		if(elements==null||elements.length!=additionalClassPathEntries.size()){
    			throw new RuntimeException("elements is null!");
    		}
    		// The new array takes the existing array's component type rather than Object, so
    		// Field.set can store it into the typed dexElements field; the originals come first,
    		// so they keep lookup priority.
    		Object[] newDexElements = (Object[]) Array.newInstance(
    				dexElements.getClass().getComponentType(),
    				dexElements.length +  elements.length);
    		System.arraycopy(dexElements, 0, newDexElements, 0, dexElements.length);
            System.arraycopy(elements, 0, newDexElements, dexElements.length, elements.length);
            dexElementsField.set(pathList, newDexElements);
    	}
    }
    
    /**
     * The key is the runtime class name plus the field name, so the same field reached through a
     * subclass gets its own cache entry; the lock covers only map access, not the search.
     */
    private static Field findField(Object instance,String name) throws NoSuchFieldException {
    	Class<?> clazz = instance.getClass();
		String key = clazz.getName()+"?&name="+name;
		Field field = null;
		synchronized (fieldCache) {
			field = fieldCache.get(key);
		}
		if(field == null){
			// Walks up the superclasses until one declares the field, making it accessible once
			// and caching it; if none does, NoSuchFieldException is thrown.
			while(clazz != null){
				try {
					field = clazz.getDeclaredField(name);
					if(!field.isAccessible()){
						field.setAccessible(true);
					}
					synchronized (fieldCache) {
						fieldCache.put(key, field);
					}
					return field;
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				clazz = clazz.getSuperclass();
			}
			throw new NoSuchFieldException("find method "+name+" failed!");
		}
		return field;
    }
    
    /**
     * Parameter type names go into the key so overloads stay apart, e.g.
     * "dalvik.system.DexPathList?name=makeDexElements&parameter0=java.util.ArrayList&parameter1=java.io.File".
     */
    private static Method findMethod(Object instance,String name,Class<?>... parameterTypes) throws NoSuchMethodException {
    	Class<?> clazz = instance.getClass();
    	StringBuilder sb = new StringBuilder(clazz.getName());
    	sb.append("?name="+name);
    	for(int i=0;parameterTypes!=null&&i<parameterTypes.length;i++){
    		sb.append("&parameter"+i).append("="+parameterTypes[i].getName());
    	}
    	String key = sb.toString();
    	Method method = null;
    	synchronized (methodCache) {
			method = methodCache.get(key);
		}
		if(method == null){
			clazz = instance.getClass();
			while(clazz != null){
				try {
					method = clazz.getDeclaredMethod(name, parameterTypes);
					if(!method.isAccessible()){
						method.setAccessible(true);
					}
					synchronized (methodCache) {
						methodCache.put(key, method);
					}
					return method;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				clazz = clazz.getSuperclass();
			}
			throw new NoSuchMethodException("find method "+name+" failed!");
		}
		return method;
    }
    
    /**
     * Holds the single Element constructor and makeDexElements method that last worked; these are
     * plain statics, read and written only while install holds the class lock.
     */
    private static final class CachedReflection {
    	
    	private static Method cachedMethod;
    	static Constructor<?> cachedConstructor;
    	
    	/**
    	 * getConstructor finds only public constructors; on failure the attempted signature is
    	 * appended to sb and null is returned, so the caller can try the next signature.
    	 */
    	static Constructor<?> findConstructor(Class<?> clazz,Class<?>[] parameterTypes,StringBuilder sb){
			Constructor<?> result = null;
			try{
				result = clazz.getConstructor(parameterTypes);
				result.setAccessible(true);
			}catch(NoSuchMethodException e){
				sb.append("api level = ").append(Build.VERSION.SDK_INT).append(" find Constructor(");
				for(Class<?> c : parameterTypes){
					sb.append(c.getName()).append(",");
				}
				sb.append(") failed!\n");
			}
			return result;
		}
    	
    	/**
    	 * Tries makeDexElements with three and then two parameters, passes files built from each
    	 * DexFile's name, and returns the resulting elements; if no method matches or the counts
    	 * differ, it throws with a list of the declared methods.
    	 */
    	static Object[] makeElements(Object dexPathList,List<DexFile> dexs,File optDir) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException{
    		StringBuilder sb = new StringBuilder();
    		Method makeDexElements = CachedReflection.cachedMethod;
    		if(makeDexElements == null){
    			makeDexElements = findMethodOrNull(dexPathList, "makeDexElements", new Class<?>[]{ArrayList.class,File.class,ArrayList.class},sb);
    		}
    		if(makeDexElements==null){
    			makeDexElements = findMethodOrNull(dexPathList, "makeDexElements", new Class<?>[]{ArrayList.class,File.class},sb);
    		}
    		if(makeDexElements!=null){
    			CachedReflection.cachedMethod = makeDexElements;
    			ArrayList<File> files = new ArrayList<>();
    			for(DexFile dex:dexs){
    				files.add(new File(dex.getName()));
    			}
    			Class<?>[] pts = makeDexElements.getParameterTypes();
    			Object[] elements = null;
    			if(pts.length == 2){
    				elements = (Object[]) makeDexElements.invoke(dexPathList, files,optDir);
    			}else if(pts.length == 3){
    				elements = (Object[]) makeDexElements.invoke(dexPathList, files,optDir,new ArrayList<>());
    			}else if(pts.length == 5){
    				elements = (Object[]) makeDexElements.invoke(dexPathList, files,optDir,new ArrayList<>(),false,null);
    			}
    			// The returned elements are matched to dexs by index, and each one's dexFile is
    			// replaced with the given DexFile, so the objects the caller already opened are
    			// the ones that get used.
    			if(elements!=null&&elements.length>0&&elements.length == dexs.size()){
    				Field dexFileField = findField(elements[0],"dexFile");
    				for(int i=0;i<elements.length;i++){
    					dexFileField.set(elements[i], dexs.get(i));
    				}
    				return elements;
    			}
    		}
    		sb.append("valid methods:\n");
    		Method[] methods = dexPathList.getClass().getDeclaredMethods();
			for(Method m : methods){
				Class<?>[] paramTypes = m.getParameterTypes();
				sb.append(m.getName()).append("(");
				for(Class<?> cc : paramTypes){
					sb.append(cc.getName()).append(",");
				}
				sb.append(");\n");
			}
			throw new RuntimeException(sb.toString());
    	}
    	
    	/**
    	 * Wraps findMethod so that a missing overload becomes null plus a line in sb, letting
    	 * makeElements try the other signature.
    	 */
    	private static Method findMethodOrNull(Object instance,String name,Class<?>[] parameterTypes,StringBuilder sb){
			Method result = null;
			try {
				result = MultiDexInstaller.findMethod(instance, name, parameterTypes);
				result.setAccessible(true);
			} catch (NoSuchMethodException e) {
				sb.append("api level = ").append(Build.VERSION.SDK_INT).append(" && find method ");
				sb.append(name).append("(");
				for(Class<?> c : parameterTypes){
					sb.append(c.getName()).append(",");
				}
				sb.append(") failed!");
			}
			return result;
		}
    }

}
