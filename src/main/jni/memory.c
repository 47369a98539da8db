#include <jni.h>
#include <GLES/gl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

#define GRID 4
#define CARDS ( GRID * GRID )
#define PICTURES ( CARDS / 2 )
#define MAXMOUSES 5

enum { DOWN, UP, MATCHED };

typedef struct
{
	int m_Picture;
	int m_State;
} Card;

static pthread_mutex_t g_Mutex = PTHREAD_MUTEX_INITIALIZER;
static Card *g_Cards = NULL;
static GLuint g_Textures[PICTURES + 1];	// the pictures, then the back
static float g_X[CARDS], g_Y[CARDS], g_Size = 0;
static float g_MouseX[MAXMOUSES], g_MouseY[MAXMOUSES];

static void Deal()
{
	int i;
	for( i = 0; i < CARDS; ++i )
	{
		g_Cards[i].m_Picture = i / 2;
		g_Cards[i].m_State = DOWN;
	}
	for( i = CARDS - 1; i > 0; --i )
	{
		int j = rand() % ( i + 1 ), Picture = g_Cards[i].m_Picture;
		g_Cards[i].m_Picture = g_Cards[j].m_Picture;
		g_Cards[j].m_Picture = Picture;
	}
}

static void Press( float a_X, float a_Y )
{
	int i, Hit = -1, Up = -1, UpCount = 0;
	for( i = 0; i < CARDS; ++i )
	{
		if( g_Cards[i].m_State == UP )
			++UpCount;
		if( a_X >= g_X[i] && a_X < g_X[i] + g_Size && a_Y >= g_Y[i] && a_Y < g_Y[i] + g_Size )
			Hit = i;
	}
	// Two unequal cards are showing: both turn down first
	for( i = 0; i < CARDS; ++i )
	{
		if( g_Cards[i].m_State == UP && UpCount == 2 )
			g_Cards[i].m_State = DOWN;
		if( g_Cards[i].m_State == UP )
			Up = i;
	}
	if( Hit < 0 || g_Cards[Hit].m_State != DOWN )
		return;
	g_Cards[Hit].m_State = UP;
	if( Up >= 0 && g_Cards[Up].m_Picture == g_Cards[Hit].m_Picture )
		g_Cards[Up].m_State = g_Cards[Hit].m_State = MATCHED;
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryActivity_NativeOnCreate( JNIEnv *a_Env, jobject a_This )
{
	pthread_mutex_lock( &g_Mutex );
	srand( time( NULL ) );
	if( g_Cards == NULL )
		g_Cards = malloc( CARDS * sizeof( Card ) );
	Deal();
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryActivity_NativeKeyDown( JNIEnv *a_Env, jobject a_This, jint a_KeyCode )
{
	pthread_mutex_lock( &g_Mutex );
	if( g_Cards != NULL && a_KeyCode == 0x1B )
		Deal();
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryActivity_NativeCleanUp( JNIEnv *a_Env, jobject a_This )
{
	pthread_mutex_lock( &g_Mutex );
	free( g_Cards );
	g_Cards = NULL;
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchEvent( JNIEnv *a_Env, jobject a_This, jint a_PointerId, jfloat a_X, jfloat a_Y )
{
	if( a_PointerId < 0 || a_PointerId >= MAXMOUSES )
		return;
	pthread_mutex_lock( &g_Mutex );
	g_MouseX[a_PointerId] = a_X;
	g_MouseY[a_PointerId] = a_Y;
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchScreen( JNIEnv *a_Env, jobject a_This, jint a_PointerId, jint a_State )
{
	if( a_PointerId < 0 || a_PointerId >= MAXMOUSES || a_State != 1 )
		return;
	pthread_mutex_lock( &g_Mutex );
	if( g_Cards != NULL )
		Press( g_MouseX[a_PointerId], g_MouseY[a_PointerId] );
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryRenderer_NativeInitGL( JNIEnv *a_Env, jobject a_Renderer )
{
	jmethodID CreateTexture = (*a_Env)->GetMethodID( a_Env, (*a_Env)->GetObjectClass( a_Env, a_Renderer ), "CreateTexture", "(Ljava/lang/String;)I" );
	char Name[16];
	int i;
	for( i = 0; i <= PICTURES; ++i )
	{
		jstring FileName;
		if( i < PICTURES )
			sprintf( Name, "card%d.png", i );
		else
			sprintf( Name, "back.png" );
		FileName = (*a_Env)->NewStringUTF( a_Env, Name );
		g_Textures[i] = (*a_Env)->CallIntMethod( a_Env, a_Renderer, CreateTexture, FileName );
		(*a_Env)->DeleteLocalRef( a_Env, FileName );
	}
	glClearColor( 0.1f, 0.3f, 0.1f, 1.0f );
	glEnableClientState( GL_VERTEX_ARRAY );
	glEnableClientState( GL_TEXTURE_COORD_ARRAY );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryRenderer_NativeResize( JNIEnv *a_Env, jobject a_This, jint a_Width, jint a_Height )
{
	float Step = ( a_Width < a_Height ? a_Width : a_Height ) / (float)GRID, Gap = Step / 16;
	int i;
	glViewport( 0, 0, a_Width, a_Height );
	glMatrixMode( GL_PROJECTION );
	glLoadIdentity();
	glOrthof( 0, a_Width, a_Height, 0, -1, 1 );	// screen pixels, y down as touches are
	glMatrixMode( GL_MODELVIEW );
	glLoadIdentity();
	pthread_mutex_lock( &g_Mutex );
	g_Size = Step - Gap;
	for( i = 0; i < CARDS; ++i )
	{
		g_X[i] = ( a_Width - GRID * Step + Gap ) / 2 + ( i % GRID ) * Step;
		g_Y[i] = ( a_Height - GRID * Step + Gap ) / 2 + ( i / GRID ) * Step;
	}
	pthread_mutex_unlock( &g_Mutex );
}

JNIEXPORT void JNICALL Java_com_lordanor_memory_MemoryRenderer_NativeRender( JNIEnv *a_Env, jobject a_This )
{
	static const GLfloat TexCoords[] = { 0, 0, 1, 0, 0, 1, 1, 1 };
	int i;
	glClear( GL_COLOR_BUFFER_BIT );
	glTexCoordPointer( 2, GL_FLOAT, 0, TexCoords );
	pthread_mutex_lock( &g_Mutex );
	for( i = 0; g_Cards != NULL && i < CARDS; ++i )
	{
		GLfloat Quad[] = { g_X[i], g_Y[i], g_X[i] + g_Size, g_Y[i], g_X[i], g_Y[i] + g_Size, g_X[i] + g_Size, g_Y[i] + g_Size };
		glBindTexture( GL_TEXTURE_2D, g_Textures[g_Cards[i].m_State == DOWN ? PICTURES : g_Cards[i].m_Picture] );
		glVertexPointer( 2, GL_FLOAT, 0, Quad );
		glDrawArrays( GL_TRIANGLE_STRIP, 0, 4 );
	}
	pthread_mutex_unlock( &g_Mutex );
}
