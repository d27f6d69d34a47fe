package lu.solronix.services.reflect;

import lu.solronix.services.xml.ParameterException;

/**
 * Gère l'héritage d'une classe ou l'implémentation d'une interface.
 * 
 */
public class ClassHelper
{
	
	/**
	 * Only null and the empty string count as unfilled. A blank string such as " " counts as
	 * filled, so it still triggers the exception below.
	 */
	public static boolean isFill(String s){
		return (s!=null && !"".equalsIgnoreCase(s));
	}

	/**
	 * Vérifie qu'une classe hérite d'une autre ou qu'une classe est identique à
	 * une autre.
	 * 
	 * @param classToCheck
	 *            classe à vérifier l'héritage.
	 * @param classToExtend
	 *            classe a étendre dans la classe à vérifier
	 * @param riseException
	 *            <li>true : si la vérification ne passe pas, une exception est
	 *            levée.</li>
	 *            <li>false : si la vérification ne passe pas, la méthode
	 *            retourne un message d'erreur.</li>
	 * @return un message d'erreur si la vérification ne passe pas ou null.
	 * @throws Exception
	 *             si la vérification ne passe pas.
	 */
	public static String checkClassExtension(Class classToCheck, Class classToExtend, boolean riseException) throws Exception
	{
		String message = null;		
		try {
			// Used only in the message text. It is null when classToCheck is Object, an interface
			// or a primitive.
			Class inheritedClass = classToCheck.getSuperclass();
			// la classe elle-même, ou un ancêtre à n'importe quel niveau
			if (!classToExtend.isAssignableFrom(classToCheck)) {
				message = "\t! La classe '" + classToCheck.getName() + "' n'hérite pas de " + classToExtend.toString() +
						" -> inheritedClass=" + inheritedClass + "\n";
			}
		}
		catch (Exception all) {
			message = all.getMessage();
		}
		// An empty or null message means success. The exception is raised only after the message
		// has been built.
		if (isFill(message) && riseException) {
			throw new Exception(message);
		}
		return message;
	}
		
		
	/**
	 * Vérifie qu'une classe hérite d'une autre ou qu'une classe est identique à
	 * une autre.
	 * 
	 * @param classNameToCheck
	 *            nom de la classe à vérifier l'héritage.
	 * @param classLoader objet classloader utilisé pour instancier la classe classNameToCheck
	 * @param classToExtend
	 *            classe a étendre dans la classe à vérifier
	 * @param riseException
	 *            <li>true : si la vérification ne passe pas, une exception est
	 *            levée.</li>
	 *            <li>false : si la vérification ne passe pas, la méthode
	 *            retourne un message d'erreur.</li>
	 * @return un message d'erreur si la vérification ne passe pas ou null.
	 * @throws Exception
	 *             si la vérification ne passe pas.
	 */
	public static String checkClassExtension(String classNameToCheck, ClassLoader classLoader, Class classToExtend,
			boolean riseException) throws Exception
	{
		String message = null;
		try {
			Class classToCheck;			
			if (classLoader!=null) {
				// Passing true runs the class's static initializers during the check.
				classToCheck = Class.forName(classNameToCheck, true, classLoader);
			} else {
				// Without a loader, the lookup uses the loader that loaded ClassHelper.
				classToCheck = Class.forName(classNameToCheck);
			}

			// With riseException true, a failed check throws from this call. Only
			// ClassNotFoundException is caught here, so that exception propagates unchanged.
			message = checkClassExtension(classToCheck, classToExtend, riseException);
		}
		catch (ClassNotFoundException cfe) {
			message = "\t! La classe '" + classNameToCheck + "' n'existe pas.\n";
		}
		if (isFill(message) && riseException) {
			throw new Exception(message);
		}
		return message;
	}

	/**
	 * Vérifie qu'une classe implémente une interface.
	 * 
	 * @param classToCheck
	 *            classe à vérifier l'héritage.
	 * @param interfaceToExtend
	 *            classe a étendre dans la classe à vérifier
	 * @param riseException
	 *            <li>true : si la vérification ne passe pas, une exception est
	 *            levée.</li>
	 *            <li>false : si la vérification ne passe pas, la méthode
	 *            retourne un message d'erreur.</li>
	 * @return un message d'erreur si la vérification ne passe pas ou null.
	 * @throws ParameterException
	 */
	public static String checkInterfaceExtension(Class classToCheck, Class interfaceToExtend, boolean riseException)
	throws ParameterException
	{
		String message = null;
		// getInterfaces returns only the directly declared interfaces. Those declared by
		// superclasses are found by the recursion below.
		Class[] interfaces = classToCheck.getInterfaces();
		boolean found = false;
		for (int i = 0; i < interfaces.length && !found; i++) {
			// l'interface elle-même ou une interface qui l'étend
			if (interfaceToExtend.isAssignableFrom(interfaces[i])) {
				found = true;
			}
		}
		// ou une interface implémentée par la super-classe
		if (!found && classToCheck.getSuperclass() != null) {
			// Passing false makes the recursive call return a message instead of throwing, and a
			// null result means found. The recursion ends at Object, whose superclass is null.
			found = checkInterfaceExtension(classToCheck.getSuperclass(), interfaceToExtend, false) == null;
		}
		if (!found) {
			message = "\t! La classe '" + classToCheck.getName() +
			"' n'inplémente pas l'interface " + interfaceToExtend.toString() + "\n";
		}
		if (isFill(message) && riseException) {
			// This overload throws ParameterException, while the String overloads throw a plain
			// Exception.
			throw new ParameterException(message);
		}
		return message;
	}

	/**
	 * Vérifie qu'une classe implémente une interface.
	 * 
	 * @param classNameToCheck
	 *            nom de la classe à vérifier l'héritage.
	 * @param classLoader objet classloader utilisé pour instancier la classe classNameToCheck
	 * @param interfaceToExtend
	 *            interface a étendre dans la classe à vérifier
	 * @param riseException
	 *            <li>true : si la vérification ne passe pas, une exception est
	 *            levée.</li>
	 *            <li>false : si la vérification ne passe pas, la méthode
	 *            retourne un message d'erreur.</li>
	 * @return un message d'erreur si la vérification ne passe pas ou null.
	 * @throws Exception
	 */
	public static String checkInterfaceExtension(String classNameToCheck, ClassLoader classLoader, Class interfaceToExtend, boolean riseException)
	throws Exception
	{
		String message = null;
		try {
			Class classToCheck;
			if (classLoader == null) {
				classToCheck = Class.forName(classNameToCheck);
			} else {
				classToCheck = Class.forName(classNameToCheck, true, classLoader);
			}

			// A ParameterException thrown by this call propagates as-is. Only the not-found
			// message is wrapped at the end.
			message = checkInterfaceExtension(classToCheck, interfaceToExtend, riseException);
		}
		catch (ClassNotFoundException cfe) {
			message = "\t! La classe '" + classNameToCheck + "' n'existe pas.\n";
		}
		if (isFill(message) && riseException) {
			throw new Exception(message);
		}
		return message;
	}
}
