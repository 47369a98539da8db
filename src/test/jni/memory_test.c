#include "../../main/jni/memory.c"

static int g_Passed = 0, g_Failed = 0;

#define CHECK( a_Condition ) ( ( a_Condition ) ? ++g_Passed : ( ++g_Failed, printf( "FAILED line %d: %s\n", __LINE__, #a_Condition ) ) )

static void Touch( int a_Card )
{
	Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchEvent( NULL, NULL, 0, g_X[a_Card] + 1, g_Y[a_Card] + 1 );
	Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchScreen( NULL, NULL, 0, 1 );
	Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchScreen( NULL, NULL, 0, 0 );
}

static int Count( int a_State )
{
	int i, Result = 0;
	for( i = 0; i < CARDS; ++i )
		Result += g_Cards[i].m_State == a_State;
	return Result;
}

// the first face-down card besides a_Card whose picture is (a_Equal) or is not the same as a_Card's
static int Pick( int a_Card, int a_Equal )
{
	int i;
	for( i = 0; i < CARDS; ++i )
		if( i != a_Card && g_Cards[i].m_State == DOWN && ( g_Cards[i].m_Picture == g_Cards[a_Card].m_Picture ) == a_Equal )
			return i;
	return -1;
}

int main()
{
	int i, Seen[PICTURES] = { 0 }, Other;
	Java_com_lordanor_memory_MemoryActivity_NativeOnCreate( NULL, NULL );
	Java_com_lordanor_memory_MemoryRenderer_NativeResize( NULL, NULL, 480, 800 );
	Java_com_lordanor_memory_MemoryRenderer_NativeRender( NULL, NULL );
	for( i = 0; i < CARDS; ++i )
		++Seen[g_Cards[i].m_Picture];
	for( i = 0; i < PICTURES; ++i )
		CHECK( Seen[i] == 2 );
	CHECK( Count( DOWN ) == CARDS );

	// a press off the grid changes nothing
	Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchEvent( NULL, NULL, 0, 240, 10 );
	Java_com_lordanor_memory_MemoryGLSurfaceView_NativeTouchScreen( NULL, NULL, 0, 1 );
	CHECK( Count( DOWN ) == CARDS );

	// an equal pair stays matched
	Touch( 0 );
	CHECK( g_Cards[0].m_State == UP );
	Touch( Pick( 0, 1 ) );
	CHECK( g_Cards[0].m_State == MATCHED && Count( MATCHED ) == 2 );

	// an unequal pair shows until the next press turns it down
	Other = Pick( 0, 0 );
	Touch( Other );
	Touch( Pick( Other, 0 ) );
	CHECK( Count( UP ) == 2 );
	Touch( Other );
	CHECK( Count( UP ) == 1 && g_Cards[Other].m_State == UP && Count( MATCHED ) == 2 );

	// a press on a face-up or matched card changes nothing
	Touch( Other );
	Touch( 0 );
	CHECK( Count( UP ) == 1 && g_Cards[Other].m_State == UP && Count( MATCHED ) == 2 );

	// Escape deals anew, all face down
	Java_com_lordanor_memory_MemoryActivity_NativeKeyDown( NULL, NULL, 0x1B );
	CHECK( Count( DOWN ) == CARDS );

	Java_com_lordanor_memory_MemoryActivity_NativeCleanUp( NULL, NULL );
	CHECK( g_Cards == NULL );
	Touch( 0 );
	Java_com_lordanor_memory_MemoryActivity_NativeKeyDown( NULL, NULL, 0x1B );
	Java_com_lordanor_memory_MemoryRenderer_NativeRender( NULL, NULL );
	Java_com_lordanor_memory_MemoryActivity_NativeCleanUp( NULL, NULL );

	printf( "%d passed, %d failed\n", g_Passed, g_Failed );
	return g_Failed != 0;
}
