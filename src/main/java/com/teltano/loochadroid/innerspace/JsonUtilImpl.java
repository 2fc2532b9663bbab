/*
 * Jackson 1.x JSON codec behind JsonUtilInterface. One ObjectMapper, set up in the constructor,
 * writes objects to strings and merges JSON bytes into existing objects, using a type modifier for
 * inherited type variables and field access of any visibility.
 */
package com.teltano.loochadroid.innerspace;

import com.teltano.loochadroid.outerspace.JsonUtilInterface;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeBindings;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.map.type.TypeModifier;
import org.codehaus.jackson.type.JavaType;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;

/**
 * The JSON codec that JsonSerializer loads by name (loochaprotobuf.jar's JsonUtilImpl), on
 * Jackson's ObjectMapper.
 */
public class JsonUtilImpl implements JsonUtilInterface {
	/**
	 * Built once and shared by every call; its settings do not change after the constructor.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	public JsonUtilImpl() {
		mapper.setTypeFactory(mapper.getTypeFactory().withModifier(new SuperclassBindings()));
		// The first commit's data classes keep much of what they hold in private fields with no
		// accessor (VisitorCache.VisitorData has nothing else): fields of any visibility are read
		// and written, besides the public getters and setters.
		mapper.setVisibilityChecker(mapper.getVisibilityChecker().withFieldVisibility(Visibility.ANY));
	}

	@Override
	public String toString(Object jsonObject) throws Exception {
		return mapper.writeValueAsString(jsonObject);
	}

	@Override
	public Object toObject(byte[] json, int offset, int length, Object target) throws Exception {
		// Fills the given target instead of making a new object. Fields missing from the JSON keep
		// their values, and the result is that same target.
		return mapper.readerForUpdating(target).readValue(json, offset, length);
	}

	/**
	 * Jackson 1.9 binds a nested class's type variables by name from its declaring class first, so
	 * TopicCommentCache.CommentList's E (CacheBeanList's items) came out as TopicCommentCache's
	 * own E (TopicComment). A variable of the class's superclass is bound from that superclass's
	 * arguments instead.
	 */
	private static class SuperclassBindings extends TypeModifier {
		@Override
		public JavaType modifyType(JavaType type, Type jdkType, TypeBindings context, TypeFactory typeFactory) {
			// Only type variables inside a known class context are rebound; every other type
			// passes through unchanged.
			if (!(jdkType instanceof TypeVariable) || context == null) {
				return type;
			}
			TypeVariable<?> variable = (TypeVariable<?>) jdkType;
			try {
				// The context class lives in a private field. If that field is missing, the catch
				// keeps Jackson's type.
				Field contextClass = TypeBindings.class.getDeclaredField("_contextClass");
				contextClass.setAccessible(true);
				for (Class<?> c = (Class<?>) contextClass.get(context); c != null; c = c.getSuperclass()) {
					Type superclass = c.getGenericSuperclass();
					// Walks upward to the class whose parameterized superclass declares the
					// variable. Example: for C extends CacheBeanList<X>, E is parameter 0 and
					// binds to X.
					if (superclass instanceof ParameterizedType && ((ParameterizedType) superclass).getRawType() == variable.getGenericDeclaration()) {
						int index = Arrays.asList(((Class<?>) variable.getGenericDeclaration()).getTypeParameters()).indexOf(variable);
						Type bound = ((ParameterizedType) superclass).getActualTypeArguments()[index];
						// Only a plain class argument is used; a wildcard, a variable or a
						// parameterized argument keeps Jackson's binding.
						return bound instanceof Class ? typeFactory.constructType(bound) : type;
					}
				}
			} catch (ReflectiveOperationException e) {
				// the context stays as Jackson bound it
			}
			return type;
		}
	}
}
