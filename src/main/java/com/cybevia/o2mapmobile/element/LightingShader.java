/*
 * Supplies a GLSL program pair for per-vertex lighting. The vertex stage computes one color per
 * vertex, and the fragment stage only tints that color with an optional texture. Both strings are
 * fixed at construction and handed out through the two DrawableShader overrides, so callers must
 * bind the uniform and attribute names declared here. When uUseLight is zero, lighting is skipped
 * and every vertex takes uColor. Otherwise the first uLightNum of the five uLight entries are
 * summed and the total is clamped to the 0..1 range.
 */
package com.cybevia.o2mapmobile.element;

import com.cybevia.o2mapmobile.drawable.DrawableShader;

//=========================================================
// LightingShader
//
// Lighting Shader
//=========================================================
class LightingShader extends DrawableShader {
    /**
     * Each light adds an ambient, a diffuse and a specular term, and each term is the product of
     * the material and light colors. A light with directional == 1 uses its direction as the light
     * vector and has no falloff. Any other value treats direction as a position, so a vertex 4
     * units away gets attenuation 1 / (1 + 0.25 * 4) = 0.5. The diffuse factor is floored at 0.1,
     * so faces turned away still get a tenth of the diffuse light. Specular is added only when the
     * normal faces the light, and its power is clamped into 0.1..1.
     */
    private final String vertexSource = "" +

            "struct Material {" +
            "  vec4 ambient;" +
            "  vec4 diffuse;" +
            "  vec4 specular;" +
            "  float shininess;" +
            "};" +

            "struct Light {" +
            "  int directional;" +
            "  vec3 direction;" +
            "  vec4 ambient;" +
            "  vec4 diffuse;" +
            "  vec4 specular;" +
            "};" +

            "uniform mat4 uMVPMatrix;" +        // Combined model/view/projection matrix.
            "uniform mat4 uMVMatrix;" +         // Model matrix.
            "uniform vec3 uEye;" +              // Eye world position.
            "uniform Material uMaterial;" +
            "uniform vec4 uColor;" +            // Fill color.
            "uniform Light uLight[5];" +
            "uniform int uUseLight;" +
            "uniform int uLightNum;" +

            "attribute vec4 aPosition;" + 		// Vertex position.
            "attribute vec2 aTexCoord;" +		// Texture coordinates.
            "attribute vec3 aNormal;" +		// Vertex normal.

            "varying vec2 vTexCoord;" +
            "varying vec4 vColor;" +

            "void main() {" +
            "  if (uUseLight == 0) {" +
            "    vColor = uColor;" +
            "  } else {" +
            "    vec3 worldNormal = normalize(vec3(uMVMatrix * vec4(aNormal, 0.0)));" +
            "    vec4 worldPosition = uMVMatrix * aPosition;" +
            "    vec4 lightColor = vec4(0.0, 0.0, 0.0, 0.0);" +
            "    int i = 0;" +
            "    for (;i < uLightNum; ++i) {" +
            "      Light light = uLight[i];" +
            "      vec4 ambientLight = uMaterial.ambient * light.ambient;" +
            "      vec3 lightVector = vec3(0.0, 0.0, 0.0);" +
            "      float attenuation = 1.0;" +
            "      if (light.directional == 1) {" +
            "        lightVector = light.direction;" +
            "        attenuation = 1.0;" +
            "      } else {" +
            "        lightVector = normalize(light.direction - worldPosition.xyz);" +
            "        attenuation = 1.0 /" +
            "(1.0 + (0.25 * distance(light.direction, worldPosition.xyz)) );" +
            "      }" +
            "      float diffuseFactor = dot(worldNormal, lightVector);" +
            "      vec4 diffuseLight = uMaterial.diffuse * light.diffuse * max(diffuseFactor, 0.1) " +
            "*attenuation ;\t" +
            "   vec4 specularLight = vec4(0.0, 0.0, 0.0, 0.0);" +
            "      if (diffuseFactor > 0.0) {" +
            "         vec3 vVertexToEye = normalize(uEye - worldPosition.xyz);" +
            "        vec3 vLightReflect = normalize(reflect(-lightVector, worldNormal));" +
            "        float specularFactor = dot(vVertexToEye, vLightReflect);" +
            "        specularFactor = clamp(pow(specularFactor,uMaterial.shininess), 0.1, 1.0);" +
            "        if (specularFactor > 0.0) {" +
            "          specularLight = uMaterial.specular * light.specular * specularFactor;" +
            "        }" +
            "      }" +
            "      lightColor = lightColor + ambientLight + diffuseLight + specularLight;" +
            "      if (i >= uLightNum) break;" +
            "    }" +
            "    vColor = clamp(lightColor, 0.0, 1.0);" +
            "  }" +
            "  gl_Position = uMVPMatrix * aPosition;" +
            "  vTexCoord = aTexCoord;" +
            "}";

    /**
     * Multiplies the interpolated vertex color by the texture sample only when uUseTexture is
     * exactly 1; any other value multiplies by opaque white, which leaves vColor unchanged.
     */
    private final String fragmentSource = "" +
            "precision mediump float;" +
            "uniform sampler2D uTexture;" +
            "uniform int uUseTexture;" +
            "varying vec2 vTexCoord;" +
            "varying vec4 vColor;" +
            "void main() {" +
            "  vec4 texColor = vec4(1.0, 1.0, 1.0, 1.0);" +
            "  if (uUseTexture == 1) {" +
            "    texColor = texture2D(uTexture, vTexCoord);" +
            "  } else {" +
            "    texColor = vec4(1.0, 1.0, 1.0, 1.0);" +
            "  }" +
            "  gl_FragColor = vColor * texColor;" +
            "}";

    //---------------------------------------------------------
    // getFragmentSource
    //---------------------------------------------------------
    @Override
    protected String getFragmentSource() {
        // Returns the fixed fragment program string to the base class.
        return fragmentSource;
    }

    //---------------------------------------------------------
    // getVertexSource
    //---------------------------------------------------------
    @Override
    protected String getVertexSource() {
        // Returns the fixed vertex program string, whose uniform names must match what callers
        // set.
        return vertexSource;
    }
}
