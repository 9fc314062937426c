precision mediump float;

uniform vec3 u_LightPos;

varying vec3 v_Position;
varying vec4 v_Color;
varying vec3 v_Normal;

void main()
{
    vec3 lightVector = normalize(u_LightPos - v_Position);
    float diffuse = abs(dot(normalize(v_Normal), lightVector));
    diffuse = diffuse * 0.7 + 0.3;
    gl_FragColor = vec4(v_Color.rgb * diffuse, v_Color.a);
}
